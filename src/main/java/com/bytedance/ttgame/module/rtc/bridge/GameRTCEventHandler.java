/*
 * Turns the RTC engine's game callbacks into bridge events. Each callback copies its arguments,
 * with enum codes reduced to their value() ints, into a small private result class. toJSONObject
 * serialises that class with a Gson that writes booleans as 1 or 0, and the result is sent on the
 * tunnel under one of thirteen fixed event names, all registered in the constructor. The two
 * logging callbacks send nothing.
 */
package com.bytedance.ttgame.module.rtc.bridge;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.bytedance.ttgame.framework.gbridge.GBridgeManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;
import com.ss.bytertc.engine.handler.IGameRTCEventHandler;
import com.ss.bytertc.engine.utils.LogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GameRTCEventHandler implements IGameRTCEventHandler {

    /**
     * Each name is registered once in the constructor and then used as the event name in exactly
     * one callback's sendEvent.
     */
    private static final String ON_JOIN_ROOM_RESULT = "OnJoinRoomResultEventHandler";
    private static final String ON_LEAVE_ROOM = "OnLeaveRoomEventHandler";
    private static final String ON_USER_JOINED = "OnUserJoinedEventHandler";
    private static final String ON_USER_LEAVE = "OnUserLeaveEventHandler";
    private static final String ON_MICROPHONE_ENABLED = "OnMicrophoneEnabledEventHandler";
    private static final String ON_AUDIO_SEND_ENABLED = "OnAudioSendEnabledEventHandler";
    private static final String ON_SPEAKERPHONE_ENABLED = "OnSpeakerphoneEnabledEventHandler";
    private static final String ON_AUDIO_VOLUME_INDICATION_EVENT_HANDLER = "OnAudioVolumeIndicationEventHandler";
    private static final String ON_NETWORK_QUALITY = "OnNetworkQualityEventHandler";
    private static final String ON_CONNECTION_STATE_CHANGED = "OnConnectionStateChangedEventHandler";
    private static final String ON_ROOM_ERROR = "OnRoomErrorEventHandler";
    private static final String ON_ROOM_WARNING = "OnRoomWarningEventHandler";
    private static final String ON_ENGINE_WARNING = "OnEngineWarningEventHandler";

    /**
     * The bridge channel that every registration and every sent event uses.
     */
    @NonNull
    private final String mTunnel;

    @NonNull
    private final Gson gson;

    public GameRTCEventHandler(@NonNull String tunnel, @NonNull Gson gson) {
        mTunnel = tunnel;
        // Gson picks an adapter by the declared field type, so both Boolean and boolean are
        // registered. Without the primitive one, fields like isRejoined and enable would be
        // written as true or false instead of 1 or 0.
        this.gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .create();

        // Registration happens before any callback can send, so every event name in use is already
        // known to the bridge.
        GBridgeManager.registerEvent(mTunnel, ON_JOIN_ROOM_RESULT);
        GBridgeManager.registerEvent(mTunnel, ON_LEAVE_ROOM);
        GBridgeManager.registerEvent(mTunnel, ON_USER_JOINED);
        GBridgeManager.registerEvent(mTunnel, ON_USER_LEAVE);
        GBridgeManager.registerEvent(mTunnel, ON_MICROPHONE_ENABLED);
        GBridgeManager.registerEvent(mTunnel, ON_AUDIO_SEND_ENABLED);
        GBridgeManager.registerEvent(mTunnel, ON_SPEAKERPHONE_ENABLED);
        GBridgeManager.registerEvent(mTunnel, ON_AUDIO_VOLUME_INDICATION_EVENT_HANDLER);
        GBridgeManager.registerEvent(mTunnel, ON_NETWORK_QUALITY);
        GBridgeManager.registerEvent(mTunnel, ON_CONNECTION_STATE_CHANGED);
        GBridgeManager.registerEvent(mTunnel, ON_ROOM_ERROR);
        GBridgeManager.registerEvent(mTunnel, ON_ROOM_WARNING);
        GBridgeManager.registerEvent(mTunnel, ON_ENGINE_WARNING);
    }


    /// 本地用户加入房间回调
    @Override
    public void onJoinRoomResult(String roomId, String userId, JoinRoomErrorCode errorCode,
                                 boolean rejoinFlag, int elaped) {
        JoinRoomResult result = new JoinRoomResult();
        result.roomID = roomId;
        result.userID = userId;
        // The bridge gets the enum's integer value, not its name.
        result.errorCode = errorCode.value();
        result.isRejoined = rejoinFlag;
        // The JSON key is elapsed, taken from the field name. For example, roomId "r1", userId
        // "u1", code 0, rejoin false and 120 give roomID r1, userID u1, errorCode 0, isRejoined 0
        // and elapsed 120. A null roomId or userId is left out of the JSON, since this Gson does
        // not serialise nulls.
        result.elapsed = elaped;

        GBridgeManager.sendEvent(mTunnel, ON_JOIN_ROOM_RESULT, toJSONObject(result));
    }

    /// 本地用户离开房间回调
    @Override
    public void onLeaveRoom(String roomId) {
        RoomResult result = new RoomResult();
        result.roomID = roomId;

        GBridgeManager.sendEvent(mTunnel, ON_LEAVE_ROOM, toJSONObject(result));
    }

    /// 远端用户加房
    @Override
    public void onUserJoined(String roomId, String userId) {
        UserRoomResult result = new UserRoomResult();
        result.roomID = roomId;
        result.userID = userId;

        GBridgeManager.sendEvent(mTunnel, ON_USER_JOINED, toJSONObject(result));
    }

    /// 远端用户离开房间回调
    @Override
    public void onUserLeave(String roomId, String userId, UserLeaveReasonType reason) {
        UserLeaveResult result = new UserLeaveResult();
        result.roomID = roomId;
        result.userID = userId;
        // The leave reason is sent as its integer value under the key reason.
        result.reason = reason.value();

        GBridgeManager.sendEvent(mTunnel, ON_USER_LEAVE, toJSONObject(result));
    }

    @Override
    public void onLogReport(String roomId, JSONObject jsonObject) {
        // Empty
    }

    @Override
    public void onLoggerMessage(LogUtil.LogLevel level, String tag, Throwable throwable) {
        // Empty
    }

    /// 本地用后开始或停止推流的回调
    @Override
    public void onMicrophoneEnabled(String roomId, String userId, boolean microphoneEnabled) {
        UserRoomEnableResult result = new UserRoomEnableResult();
        result.roomID = roomId;
        result.userID = userId;
        // The state goes out as enable 1 or 0 through BooleanTypeAdapter.
        result.enable = microphoneEnabled;

        GBridgeManager.sendEvent(mTunnel, ON_MICROPHONE_ENABLED, toJSONObject(result));
    }

    /// 远端用户的麦克风状态
    @Override
    public void onAudioSendEnabled(String roomId, String userId, boolean audioEnabled) {
        UserRoomEnableResult result = new UserRoomEnableResult();
        result.roomID = roomId;
        result.userID = userId;
        // The same result shape as the microphone event; only the event name differs.
        result.enable = audioEnabled;

        GBridgeManager.sendEvent(mTunnel, ON_AUDIO_SEND_ENABLED, toJSONObject(result));
    }

    /// 本地用户扬声器状态回调
    @Override
    public void onSpeakerphoneEnabled(String roomId, String userId, boolean speakerEnabled) {
        UserRoomEnableResult result = new UserRoomEnableResult();
        result.roomID = roomId;
        result.userID = userId;
        // The same shape again, sent as ON_SPEAKERPHONE_ENABLED.
        result.enable = speakerEnabled;

        GBridgeManager.sendEvent(mTunnel, ON_SPEAKERPHONE_ENABLED, toJSONObject(result));
    }

    /// 说话音量信息的回调
    @Override
    public void onAudioVolumeIndication(String roomId, AudioVolumeInfoArray speakers, int totalRemoteVolume) {
        AudioVolumeIndicationResult result = new AudioVolumeIndicationResult();
        result.roomID = roomId;
        // The remote total is sent under totalVolume.
        result.totalVolume = totalRemoteVolume;

        // A null speakers, userNames or volumes gives an empty list; a name without a volume is
        // left out.
        int count = (null != speakers && null != speakers.userNames && null != speakers.volumes)
                ? Math.min(speakers.userNames.length, speakers.volumes.length) : 0;
        // For example, names a, b and c with volumes 40 and 0 give count 2 and two entries: a with
        // Volume 40 and b with Volume 0.
        List<BridgeAudioVolumeInfo> sentSpeakers = new ArrayList<>();
        for (int i = 0 ; i < count ; ++i) {
            BridgeAudioVolumeInfo info = new BridgeAudioVolumeInfo();
            info.userID = speakers.userNames[i];
            info.volume = speakers.volumes[i];
            sentSpeakers.add(info);
        }

        // With count 0 the list is empty but not null, so the event still carries an empty
        // speakers array.
        result.speakers = sentSpeakers;

        GBridgeManager.sendEvent(mTunnel, ON_AUDIO_VOLUME_INDICATION_EVENT_HANDLER, toJSONObject(result));
    }

    /// 本地用户网络连接状况回调
    @Override
    public void onConnectionStateChanged(ConnectionState state) {
        ConnectionStateChangedResult result = new ConnectionStateChangedResult();
        // The connection state is not tied to a room, so this result carries only the state code.
        result.state = state.value();

        GBridgeManager.sendEvent(mTunnel, ON_CONNECTION_STATE_CHANGED, toJSONObject(result));
    }

    /// 远端及本地用户网络质量回调，包括上行和下行。
    @Override
    public void onNetworkQuality(String roomId, String userId, NetworkQuality txQuality, NetworkQuality rxQuality) {
        NetworkQualityResult result = new NetworkQualityResult();
        result.roomID = roomId;
        result.userID = userId;
        // Uplink and downlink quality are sent as separate integers under txQuality and rxQuality.
        result.txQuality = txQuality.value();
        result.rxQuality = rxQuality.value();

        GBridgeManager.sendEvent(mTunnel, ON_NETWORK_QUALITY, toJSONObject(result));
    }

    /// 引擎警告回调
    @Override
    public void onEngineWarning(EngineWarnCode code) {
        EngineWarningResult result = new EngineWarningResult();
        // Engine warnings carry no room or user, only the code.
        result.code = code.value();

        GBridgeManager.sendEvent(mTunnel, ON_ENGINE_WARNING, toJSONObject(result));
    }

    @Override
    public void onRoomWarning(String roomId, RoomWarnCode warnCode) {
        RoomWarningResult result = new RoomWarningResult();
        result.roomID = roomId;
        result.code = warnCode.value();

        GBridgeManager.sendEvent(mTunnel, ON_ROOM_WARNING, toJSONObject(result));
    }

    @Override
    public void onRoomError(String roomId, RoomErrorCode errorCode) {
        RoomErrorResult result = new RoomErrorResult();
        result.roomID = roomId;
        // Room errors use the key err, while room warnings use code.
        result.err = errorCode.value();

        GBridgeManager.sendEvent(mTunnel, ON_ROOM_ERROR, toJSONObject(result));
    }

    /**
     * sendEvent takes an org.json object, so the Gson string is parsed back into one. If parsing
     * fails, an empty object is sent and the event still fires.
     */
    private JSONObject toJSONObject(Object obj) {
        try {
            return new JSONObject(gson.toJson(obj));
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    /**
     * Gson includes superclass fields, so each subclass's JSON also carries roomID and, where
     * inherited, userID. The keys match the field names exactly.
     */
    @Keep
    private static class RoomResult {
        String roomID;
    }

    @Keep
    private static class UserRoomResult extends RoomResult {
        String userID;
    }

    /**
     * elapsed and isRejoined are filled from the callback's elaped and rejoinFlag parameters.
     */
    @Keep
    private static class JoinRoomResult extends UserRoomResult {
        int errorCode;
        boolean isRejoined;
        int elapsed;
    }

    @Keep
    private static class UserLeaveResult extends UserRoomResult {
        int reason;
    }

    @Keep
    private static class UserRoomEnableResult extends UserRoomResult {
        boolean enable;
    }

    /**
     * volume is written under the key Volume, while userID keeps its field name.
     */
    @Keep
    private static class BridgeAudioVolumeInfo {
        String userID;

        @SerializedName("Volume")
        int volume;
    }

    @Keep
    private static class AudioVolumeIndicationResult extends RoomResult {
        List<BridgeAudioVolumeInfo> speakers;
        int totalVolume;
    }

    /**
     * This class does not extend RoomResult, so it has no roomID key.
     */
    @Keep
    private static class ConnectionStateChangedResult {
        int state;
    }

    @Keep
    private static class NetworkQualityResult extends UserRoomResult {
        int txQuality;
        int rxQuality;
    }

    @Keep
    private static class EngineWarningResult {
        int code;
    }

    @Keep
    private static class RoomWarningResult extends RoomResult {
        int code;
    }

    @Keep
    private static class RoomErrorResult extends RoomResult {
        int err;
    }


    /**
     * Writes 1 for Boolean.TRUE and 0 otherwise, so enable = true becomes enable 1 in the sent
     * JSON.
     */
    private static class BooleanTypeAdapter implements JsonSerializer<Boolean> {
        @Override
        public JsonElement serialize(Boolean src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src == Boolean.TRUE ? 1 : 0);
        }
    }

}
