// Stand-in for the game RTC SDK's event handler interface: the callbacks the app implements and
// the codes they carry (each with its int value()).
package com.ss.bytertc.engine.handler;

import com.ss.bytertc.engine.utils.LogUtil;

import org.json.JSONObject;

public interface IGameRTCEventHandler {

    enum JoinRoomErrorCode {
        JOIN_ROOM_SUCCESS(0), JOIN_ROOM_INVALID_TOKEN(-1000);

        private final int value;

        JoinRoomErrorCode(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    enum UserLeaveReasonType {
        USER_LEAVE_REASON_QUIT(0), USER_LEAVE_REASON_DROPPED(1);

        private final int value;

        UserLeaveReasonType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    enum ConnectionState {
        CONNECTION_STATE_DISCONNECTED(1), CONNECTION_STATE_CONNECTING(2), CONNECTION_STATE_CONNECTED(3);

        private final int value;

        ConnectionState(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    enum NetworkQuality {
        NETWORK_QUALITY_UNKNOWN(0), NETWORK_QUALITY_EXCELLENT(1), NETWORK_QUALITY_GOOD(2),
        NETWORK_QUALITY_POOR(3), NETWORK_QUALITY_BAD(4), NETWORK_QUALITY_VERY_BAD(5);

        private final int value;

        NetworkQuality(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    enum EngineWarnCode {
        /** The microphone was to be opened while the app does not hold RECORD_AUDIO. */
        ENGINE_WARN_NO_MICROPHONE_PERMISSION(-5002);

        private final int value;

        EngineWarnCode(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    enum RoomWarnCode {
        /** joinRoom for a room the engine is already in. */
        ROOM_WARN_JOIN_ROOM_AGAIN(-2001);

        private final int value;

        RoomWarnCode(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    enum RoomErrorCode {
        /** The same user id joined the room from another engine; this one is out of the room. */
        ROOM_ERROR_DUPLICATE_LOGIN(-1004);

        private final int value;

        RoomErrorCode(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /** What each remote speaker sounds like to the local user: userNames[i] at volumes[i] (0-255). */
    class AudioVolumeInfoArray {
        public String[] userNames;
        public int[] volumes;
    }

    void onJoinRoomResult(String roomId, String userId, JoinRoomErrorCode errorCode, boolean rejoinFlag, int elapsed);

    void onLeaveRoom(String roomId);

    void onUserJoined(String roomId, String userId);

    void onUserLeave(String roomId, String userId, UserLeaveReasonType reason);

    void onLogReport(String roomId, JSONObject jsonObject);

    void onLoggerMessage(LogUtil.LogLevel level, String tag, Throwable throwable);

    void onMicrophoneEnabled(String roomId, String userId, boolean microphoneEnabled);

    void onAudioSendEnabled(String roomId, String userId, boolean audioEnabled);

    void onSpeakerphoneEnabled(String roomId, String userId, boolean speakerEnabled);

    void onAudioVolumeIndication(String roomId, AudioVolumeInfoArray speakers, int totalRemoteVolume);

    void onConnectionStateChanged(ConnectionState state);

    void onNetworkQuality(String roomId, String userId, NetworkQuality txQuality, NetworkQuality rxQuality);

    void onEngineWarning(EngineWarnCode code);

    void onRoomWarning(String roomId, RoomWarnCode warnCode);

    void onRoomError(String roomId, RoomErrorCode errorCode);
}
