// Stand-in for the game RTC SDK's engine (legacy Game RTC API): the members its bridge calls.
// A voice engine with no audio device and no media server: the rooms of every engine in this
// process are kept in memory (per app id and area), and each call raises on the event handlers of
// the engines concerned the callbacks that follow from it. What a user hears is worked out from
// the state the calls set (microphone, audio send, receive range, positions, volumes); a sending
// user's captured level is taken as full scale, as no audio is captured.
package com.ss.bytertc.engine;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.ss.bytertc.engine.game.GameRTCEngineConfig;
import com.ss.bytertc.engine.game.GameRTCOrientationInfo;
import com.ss.bytertc.engine.game.GameRTCPositionInfo;
import com.ss.bytertc.engine.game.GameRTCReceiveRange;
import com.ss.bytertc.engine.game.GameRTCRoomConfig;
import com.ss.bytertc.engine.handler.IGameRTCEventHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameRTCEngine {

    public enum AudioScenarioType {
        AUDIO_SCENARIO_MUSIC, AUDIO_SCENARIO_HIGH_QUALITY_COMMUNICATION, AUDIO_SCENARIO_COMMUNICATION, AUDIO_SCENARIO_MEDIA;

        public int value() {
            return ordinal();
        }
    }

    public enum AudioProfileType {
        AUDIO_PROFILE_DEFAULT, AUDIO_PROFILE_FLUENT, AUDIO_PROFILE_STANDARD, AUDIO_PROFILE_HD;

        public int value() {
            return ordinal();
        }
    }

    public enum VoiceChangerType {
        VOICE_CHANGER_ORIGINAL, VOICE_CHANGER_GIANT, VOICE_CHANGER_CHIPMUNK, VOICE_CHANGER_MINIONST,
        VOICE_CHANGER_VIBRATO, VOICE_CHANGER_ROBOT;

        public int value() {
            return ordinal();
        }
    }

    public enum VoiceReverbType {
        VOICE_REVERB_ORIGINAL, VOICE_REVERB_ECHO, VOICE_REVERB_CONCERT, VOICE_REVERB_ETHEREAL,
        VOICE_REVERB_KTV, VOICE_REVERB_STUDIO;

        public int value() {
            return ordinal();
        }
    }

    private static final String SDK_VERSION = "1.0.0-standin";
    private static final int OK = 0;
    private static final int ERROR = -1;
    private static final int ERROR_ALREADY_IN_ROOM = -2;
    private static final int MAX_VOLUME = 400;
    private static final int FULL_SCALE = 255;

    /** The rooms of every engine in the process: room key (app id, area, room id) to user id to member. */
    private static final Map<String, Map<String, Member>> rooms = new HashMap<>();
    private static GameRTCEngine instance;

    private final Context context;
    private final GameRTCEngineConfig config;
    private final IGameRTCEventHandler handler;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** This engine's rooms, by room id. */
    private final Map<String, Member> joined = new LinkedHashMap<>();
    private int recordingVolume = 100;
    private int playbackVolume = 100;
    private AudioScenarioType audioScenario = AudioScenarioType.AUDIO_SCENARIO_COMMUNICATION;
    private AudioProfileType audioProfile = AudioProfileType.AUDIO_PROFILE_DEFAULT;
    private VoiceChangerType voiceChanger = VoiceChangerType.VOICE_CHANGER_ORIGINAL;
    private VoiceReverbType voiceReverb = VoiceReverbType.VOICE_REVERB_ORIGINAL;

    /** One user of one room, as the room keeps it. */
    private static final class Member {
        final GameRTCEngine engine;
        final String roomId;
        final String userId;
        final GameRTCRoomConfig roomConfig;
        String token;
        GameRTCPositionInfo position = new GameRTCPositionInfo(0, 0, 0);
        GameRTCReceiveRange range;
        GameRTCOrientationInfo orientation;
        boolean microphone;
        boolean audioSend = true;
        boolean speakerphone;
        final Set<String> notReceived = new HashSet<>();
        final Map<String, Integer> remoteVolumes = new HashMap<>();
        Runnable volumeIndication;

        Member(GameRTCEngine engine, String roomId, String userId, String token, GameRTCRoomConfig roomConfig) {
            this.engine = engine;
            this.roomId = roomId;
            this.userId = userId;
            this.token = token;
            this.roomConfig = roomConfig;
        }

        boolean sending() {
            return microphone && audioSend;
        }
    }

    /**
     * This app's engine: made on the first call, the same one after that until destroy. Null when
     * the config has no app id.
     */
    public static synchronized GameRTCEngine create(Context context, GameRTCEngineConfig config,
                                                    IGameRTCEventHandler handler, String parameters) {
        if (instance == null && config != null && config.appId != null && !config.appId.isEmpty()) {
            instance = new GameRTCEngine(context, config, handler);
        }
        return instance;
    }

    /** Leaves the app engine's rooms (the others see it dropped) and lets create make a new one. */
    public static synchronized void destroy() {
        if (instance == null) {
            return;
        }
        synchronized (rooms) {
            for (Member member : new ArrayList<>(instance.joined.values())) {
                instance.remove(member, IGameRTCEventHandler.UserLeaveReasonType.USER_LEAVE_REASON_DROPPED);
            }
        }
        instance = null;
    }

    /**
     * getSdkVersion always returns the fixed SDK_VERSION string in this stub, while the SDK
     * reports the version of its own build.
     */
    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /** An engine of another device (a peer in the same rooms); create makes this app's one. */
    public GameRTCEngine(Context context, GameRTCEngineConfig config, IGameRTCEventHandler handler) {
        this.context = context.getApplicationContext();
        this.config = config;
        this.handler = handler;
    }

    private String roomKey(String roomId) {
        return config.appId + "|" + config.areaCode + "|" + roomId;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * The token is only checked for being empty, here and in updateToken, and is never read after
     * that. The SDK checks a token against the app id, room and user, and reports an invalid one
     * in onJoinRoomResult, so a wrong but non-empty token still joins in this stub.
     */
    public int joinRoom(String roomId, String userId, String token, GameRTCRoomConfig roomConfig) {
        long start = System.currentTimeMillis();
        if (isEmpty(roomId) || isEmpty(userId) || roomConfig == null) {
            return ERROR;
        }
        synchronized (rooms) {
            if (joined.containsKey(roomId)) {
                handler.onRoomWarning(roomId, IGameRTCEventHandler.RoomWarnCode.ROOM_WARN_JOIN_ROOM_AGAIN);
                return ERROR_ALREADY_IN_ROOM;
            }
            if (isEmpty(token)) {
                handler.onJoinRoomResult(roomId, userId,
                        IGameRTCEventHandler.JoinRoomErrorCode.JOIN_ROOM_INVALID_TOKEN, false,
                        (int) (System.currentTimeMillis() - start));
                return OK;
            }
            Map<String, Member> room = rooms.get(roomKey(roomId));
            if (room == null) {
                room = new LinkedHashMap<>();
                rooms.put(roomKey(roomId), room);
            }
            Member previous = room.remove(userId);
            if (previous != null) {
                // the same user id from another engine: that one is out of the room
                previous.engine.joined.remove(roomId);
                previous.engine.stopVolumeIndication(previous);
                previous.engine.handler.onRoomError(roomId, IGameRTCEventHandler.RoomErrorCode.ROOM_ERROR_DUPLICATE_LOGIN);
            }
            if (joined.isEmpty()) {
                handler.onConnectionStateChanged(IGameRTCEventHandler.ConnectionState.CONNECTION_STATE_CONNECTING);
                handler.onConnectionStateChanged(IGameRTCEventHandler.ConnectionState.CONNECTION_STATE_CONNECTED);
            }
            Member self = new Member(this, roomId, userId, token, roomConfig);
            joined.put(roomId, self);
            handler.onJoinRoomResult(roomId, userId, IGameRTCEventHandler.JoinRoomErrorCode.JOIN_ROOM_SUCCESS,
                    false, (int) (System.currentTimeMillis() - start));
            for (Member other : room.values()) {
                handler.onUserJoined(roomId, other.userId);
                if (other.sending()) {
                    handler.onAudioSendEnabled(roomId, other.userId, true);
                }
                if (previous == null) {
                    other.engine.handler.onUserJoined(roomId, userId);
                }
            }
            room.put(userId, self);
            if (roomConfig.audioVolumeIndicationInterval > 0) {
                startVolumeIndication(self);
            }
        }
        return OK;
    }

    public int leaveRoom(String roomId) {
        synchronized (rooms) {
            Member self = joined.get(roomId);
            if (self == null) {
                return ERROR;
            }
            remove(self, IGameRTCEventHandler.UserLeaveReasonType.USER_LEAVE_REASON_QUIT);
        }
        return OK;
    }

    private void remove(Member self, IGameRTCEventHandler.UserLeaveReasonType reason) {
        joined.remove(self.roomId);
        stopVolumeIndication(self);
        Map<String, Member> room = rooms.get(roomKey(self.roomId));
        room.remove(self.userId);
        if (room.isEmpty()) {
            rooms.remove(roomKey(self.roomId));
        }
        handler.onLeaveRoom(self.roomId);
        for (Member other : room.values()) {
            other.engine.handler.onUserLeave(self.roomId, self.userId, reason);
        }
        if (joined.isEmpty()) {
            handler.onConnectionStateChanged(IGameRTCEventHandler.ConnectionState.CONNECTION_STATE_DISCONNECTED);
        }
    }

    public int updateToken(String roomId, String token) {
        synchronized (rooms) {
            Member self = joined.get(roomId);
            if (self == null || isEmpty(token)) {
                return ERROR;
            }
            self.token = token;
        }
        return OK;
    }

    public int updateReceiveRange(String roomId, GameRTCReceiveRange range) {
        synchronized (rooms) {
            Member self = joined.get(roomId);
            if (self == null || range.min < 0 || range.max < range.min) {
                return ERROR;
            }
            self.range = range;
        }
        return OK;
    }

    public int updatePosition(String roomId, GameRTCPositionInfo position) {
        synchronized (rooms) {
            Member self = joined.get(roomId);
            if (self == null) {
                return ERROR;
            }
            self.position = position;
        }
        return OK;
    }

    /**
     * The orientation is stored but attenuation and indicateVolumes never read it, so a speaker's
     * level here depends only on distance. The SDK uses the listener's orientation for its spatial
     * audio.
     */
    public int updateOrientation(String roomId, GameRTCOrientationInfo orientation) {
        synchronized (rooms) {
            Member self = joined.get(roomId);
            if (self == null) {
                return ERROR;
            }
            self.orientation = orientation;
        }
        return OK;
    }

    public int enableMicrophone(String roomId, boolean enable) {
        synchronized (rooms) {
            Member self = joined.get(roomId);
            if (self == null) {
                return ERROR;
            }
            if (enable && context.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                handler.onEngineWarning(IGameRTCEventHandler.EngineWarnCode.ENGINE_WARN_NO_MICROPHONE_PERMISSION);
                return ERROR;
            }
            boolean wasSending = self.sending();
            self.microphone = enable;
            handler.onMicrophoneEnabled(roomId, self.userId, enable);
            tellSending(self, wasSending);
        }
        return OK;
    }

    public int enableAudioSend(String roomId, boolean enable) {
        synchronized (rooms) {
            Member self = joined.get(roomId);
            if (self == null) {
                return ERROR;
            }
            boolean wasSending = self.sending();
            self.audioSend = enable;
            tellSending(self, wasSending);
        }
        return OK;
    }

    /** The others in the room hear of a change in whether this user's audio goes out. */
    private void tellSending(Member self, boolean wasSending) {
        if (self.sending() == wasSending) {
            return;
        }
        for (Member other : rooms.get(roomKey(self.roomId)).values()) {
            if (other != self) {
                other.engine.handler.onAudioSendEnabled(self.roomId, self.userId, self.sending());
            }
        }
    }

    /**
     * Only a flag and a callback change here; no audio route is switched. The SDK moves playback
     * between the speakerphone and the earpiece.
     */
    public int enableSpeakerphone(String roomId, boolean enable) {
        synchronized (rooms) {
            Member self = joined.get(roomId);
            if (self == null) {
                return ERROR;
            }
            self.speakerphone = enable;
            handler.onSpeakerphoneEnabled(roomId, self.userId, enable);
        }
        return OK;
    }

    public int enableAudioReceive(String roomId, String userId, boolean enable) {
        synchronized (rooms) {
            Member self = joined.get(roomId);
            if (self == null || isEmpty(userId)) {
                return ERROR;
            }
            if (enable) {
                self.notReceived.remove(userId);
            } else {
                self.notReceived.add(userId);
            }
        }
        return OK;
    }

    /** 0 (silent) to 400 (four times); 100 leaves the captured level as it is. */
    public int setRecordingVolume(int volume) {
        if (volume < 0 || volume > MAX_VOLUME) {
            return ERROR;
        }
        recordingVolume = volume;
        return OK;
    }

    public int setPlaybackVolume(int volume) {
        if (volume < 0 || volume > MAX_VOLUME) {
            return ERROR;
        }
        playbackVolume = volume;
        return OK;
    }

    public int setRemoteAudioPlaybackVolume(String roomId, String userId, int volume) {
        synchronized (rooms) {
            Member self = joined.get(roomId);
            if (self == null || isEmpty(userId) || volume < 0 || volume > MAX_VOLUME) {
                return ERROR;
            }
            self.remoteVolumes.put(userId, volume);
        }
        return OK;
    }

    /**
     * In this stub setAudioScenario, setAudioProfile, setVoiceChangerType and setVoiceReverbType
     * only store the value, which nothing reads, so the reported volume levels stay the same and
     * every type, null included, returns OK. The SDK applies these settings to the audio it
     * captures and plays.
     */
    public int setAudioScenario(AudioScenarioType type) {
        audioScenario = type;
        return OK;
    }

    public int setAudioProfile(AudioProfileType type) {
        audioProfile = type;
        return OK;
    }

    public int setVoiceChangerType(VoiceChangerType type) {
        voiceChanger = type;
        return OK;
    }

    public int setVoiceReverbType(VoiceReverbType type) {
        voiceReverb = type;
        return OK;
    }

    private void startVolumeIndication(Member self) {
        int interval = self.roomConfig.audioVolumeIndicationInterval;
        self.volumeIndication = new Runnable() {
            @Override
            public void run() {
                indicateVolumes(self);
                main.postDelayed(this, interval);
            }
        };
        main.postDelayed(self.volumeIndication, interval);
    }

    private void stopVolumeIndication(Member self) {
        if (self.volumeIndication != null) {
            main.removeCallbacks(self.volumeIndication);
            self.volumeIndication = null;
        }
    }

    /** The level at which each sending remote user of the room reaches this user. */
    private void indicateVolumes(Member self) {
        List<String> names = new ArrayList<>();
        List<Integer> volumes = new ArrayList<>();
        int total = 0;
        synchronized (rooms) {
            Map<String, Member> room = rooms.get(roomKey(self.roomId));
            if (room == null) {
                return;
            }
            for (Member speaker : room.values()) {
                if (speaker == self || !speaker.sending() || self.notReceived.contains(speaker.userId)) {
                    continue;
                }
                double level = Math.min(FULL_SCALE, FULL_SCALE * speaker.engine.recordingVolume / 100.0)
                        * playbackVolume / 100.0
                        * self.remoteVolumes.getOrDefault(speaker.userId, 100) / 100.0
                        * attenuation(self, speaker);
                int volume = (int) Math.round(Math.min(FULL_SCALE, level));
                names.add(speaker.userId);
                volumes.add(volume);
                total += volume;
            }
        }
        IGameRTCEventHandler.AudioVolumeInfoArray speakers = new IGameRTCEventHandler.AudioVolumeInfoArray();
        speakers.userNames = names.toArray(new String[0]);
        speakers.volumes = new int[volumes.size()];
        for (int i = 0; i < speakers.volumes.length; i++) {
            speakers.volumes[i] = volumes.get(i);
        }
        handler.onAudioVolumeIndication(self.roomId, speakers, Math.min(FULL_SCALE, total));
    }

    /** 1 within the listener's receive range minimum, 0 beyond its maximum, linear in between. */
    private static double attenuation(Member listener, Member speaker) {
        if (!listener.roomConfig.enableRangeAudio || listener.range == null) {
            return 1;
        }
        double dx = listener.position.x - speaker.position.x;
        double dy = listener.position.y - speaker.position.y;
        double dz = listener.position.z - speaker.position.z;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (distance <= listener.range.min) {
            return 1;
        }
        if (distance >= listener.range.max) {
            return 0;
        }
        return (listener.range.max - distance) / (listener.range.max - listener.range.min);
    }
}
