/*
 * Connects a bridge tunnel to a voice chat engine. Each @GBridgeMethod maps a call name to a
 * method that checks the engine exists, turns JSON or int arguments into engine models, and
 * forwards them to the single GameRTCEngine held in mGameRTCEngine. InitGameRTCEngine must run
 * first and succeed. Until then, and again after Release clears the field, every room, audio and
 * effect call logs an error and returns -1 without reaching the engine. JSON payloads pass through
 * parseJson into small @Keep holder classes, whose toEngineModel converts them, while int codes
 * for enums are matched against each engine constant's value().
 */
package com.bytedance.ttgame.module.rtc.bridge;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.ttgame.framework.gbridge.IApplicationProvider;
import com.bytedance.ttgame.framework.gbridge.annotation.GBridgeMethod;
import com.bytedance.ttgame.framework.gbridge.annotation.GBridgeParam;
import com.bytedance.ttgame.framework.gbridge.module.BaseModule;
import com.bytedance.ttgame.framework.gbridge.plugin.SdkLog;
import com.google.gson.annotations.SerializedName;
import com.ss.bytertc.engine.GameRTCEngine;
import com.ss.bytertc.engine.game.GameRTCEngineConfig;
import com.ss.bytertc.engine.game.GameRTCOrientationInfo;
import com.ss.bytertc.engine.game.GameRTCPositionInfo;
import com.ss.bytertc.engine.game.GameRTCReceiveRange;
import com.ss.bytertc.engine.game.GameRTCRoomConfig;
import com.ss.bytertc.engine.handler.IGameRTCEventHandler;

public class GameRTCModule implements BaseModule {

  /**
   * These are the only codes this class produces itself; every other result comes straight from
   * the engine, unchanged.
   */
  private static final int CODE_SUCCESS = 0;
  private static final int CODE_ERROR = -1;

  /**
   * Returned by getBridgeTunnel and also handed to the event handler in the constructor.
   */
  @NonNull
  private final String mTunnel;
  /**
   * Supplies the Application context that GameRTCEngine.create needs.
   */
  @NonNull
  private final IApplicationProvider mApplication;
  /**
   * Built once per module and given to every engine this module creates, including one made by a
   * new init after a Release.
   */
  @NonNull
  private final IGameRTCEventHandler handler;

  /**
   * Null until a successful init and null again after Release; checkNotInit tests this field, so
   * it gates every engine call.
   */
  private GameRTCEngine mGameRTCEngine;

  public GameRTCModule(@NonNull String tunnel,
                       @NonNull IApplicationProvider application) {
    mTunnel = tunnel;
    mApplication = application;
    handler = new GameRTCEventHandler(tunnel, GSON);
  }

  @GBridgeMethod(callName = "InitGameRTCEngine")
  public void initGameRTCEngine(@GBridgeParam("config") String engineConfigJson,
                                @GBridgeParam("parameter") String parameters) {
    SdkLog.i("SdkInteraction", "initGameRTCEngine");
    // A second init while an engine exists is ignored rather than replacing it, so the first
    // config stays in force until Release.
    if (mGameRTCEngine != null) {
      SdkLog.w("SdkInteraction", "game engine already init.");
      return;
    }
    // A null result covers malformed JSON and, as Gson returns null for a null string, a missing
    // config too; either way no engine is created and later calls still fail their init check.
    BridgeEngineConfig bridgeEngineConfig = parseJson(engineConfigJson, BridgeEngineConfig.class);
    if (bridgeEngineConfig == null) {
      SdkLog.e("SdkInteraction", "initGameRTCEngine failed because json parse error.");
      return;
    }
    GameRTCEngineConfig gameRTCEngineConfig = bridgeEngineConfig.toEngineModel();
    // The parameters string is passed through as received, without any parsing here.
    mGameRTCEngine = GameRTCEngine.create(mApplication.getApplication(), gameRTCEngineConfig, handler, parameters);
  }

  @GBridgeMethod(callName = "Release")
  public void releaseRTCEngine() {
    SdkLog.i("SdkInteraction", "releaseRTCEngine");
    if (mGameRTCEngine == null) {
      SdkLog.w("SdkInteraction", "game rtc engine not init yet");
      return;
    }
    // destroy is static and takes no instance, so the field is cleared afterwards; that makes
    // checkNotInit block further calls and lets a later init create a new engine.
    GameRTCEngine.destroy();
    mGameRTCEngine = null;
  }

  @GBridgeMethod(callName = "GetSdkVersion", sync = true)
  public String getSdkVersion() {
    SdkLog.i("SdkInteraction", "getSdkVersion");
    // The call is static, so it works before init and needs no checkNotInit guard.
    return GameRTCEngine.getSdkVersion();
  }

  @GBridgeMethod(callName = "JoinRoom", sync = true)
  public int joinRoom(@GBridgeParam("roomID") String roomID,
                      @GBridgeParam("userID") String userID,
                      @GBridgeParam("token") String token,
                      @GBridgeParam("roomConfig") String jsonRoomConfig) {
    // Only the room and user IDs go into the log; the token is left out.
    SdkLog.i("SdkInteraction", "joinRoom(" + roomID + ", " + userID + ")");
    if (checkNotInit("joinRoom")) {
      return CODE_ERROR;
    }
    // Fields absent from the JSON keep Java defaults of 0 and false, so a payload without RoomType
    // passes this step and is judged by the room type check in toEngineModel.
    BridgeRoomConfig bridgeRoomConfig = parseJson(jsonRoomConfig, BridgeRoomConfig.class);
    if (bridgeRoomConfig == null) {
      SdkLog.e("SdkInteraction", "joinRoom error because json parse failed.");
      return CODE_ERROR;
    }
    GameRTCRoomConfig gameRTCRoomConfig = bridgeRoomConfig.toEngineModel();
    // toEngineModel returns null only for a room type it cannot map, and it logs that case itself.
    if (gameRTCRoomConfig == null) {
      return CODE_ERROR;
    }
    // The engine's result code is returned as it is.
    return mGameRTCEngine.joinRoom(roomID, userID, token, gameRTCRoomConfig);
  }

  @GBridgeMethod(callName = "LeaveRoom", sync = true)
  public int leaveRoom(@GBridgeParam("roomID") String roomID) {
    SdkLog.i("SdkInteraction", "leaveRoom(" + roomID + ")");
    if (checkNotInit("leaveRoom")) {
      return CODE_ERROR;
    }
    return mGameRTCEngine.leaveRoom(roomID);
  }

  @GBridgeMethod(callName = "UpdateToken", sync = true)
  public int updateToken(@GBridgeParam("roomID") String roomID,
                         @GBridgeParam("token") String token) {
    // As in joinRoom, the token stays out of the log line.
    SdkLog.i("SdkInteraction", "updateToken(" + roomID + ")");
    if (checkNotInit("updateToken")) {
      return CODE_ERROR;
    }
    return mGameRTCEngine.updateToken(roomID, token);
  }

  @GBridgeMethod(callName = "UpdateReceiveRange", sync = true)
  public int updateReceiveRange(@GBridgeParam("roomID") String roomID,
                                @GBridgeParam("range") String jsonRange) {
    SdkLog.i("SdkInteraction", "updateReceiveRange(" + roomID + ")");
    if (checkNotInit("updateReceiveRange")) {
      return CODE_ERROR;
    }
    // Example: {"Min":10,"Max":50} parses to min 10 and max 50 and becomes GameRTCReceiveRange(10,
    // 50); the two bounds are not compared with each other here.
    BridgeReceiveRange bridgeReceiveRange = parseJson(jsonRange, BridgeReceiveRange.class);
    if (bridgeReceiveRange == null) {
      SdkLog.e("SdkInteraction", "updateReceiveRange error because json parse failed.");
      return CODE_ERROR;
    }
    return mGameRTCEngine.updateReceiveRange(roomID, bridgeReceiveRange.toEngineModel());
  }

  @GBridgeMethod(callName = "UpdatePosition", sync = true)
  public int updatePosition(@GBridgeParam("roomID") String roomID,
                            @GBridgeParam("pos") String jsonPos) {
    SdkLog.i("SdkInteraction", "updatePosition(" + roomID + ")");
    if (checkNotInit("updatePosition")) {
      return CODE_ERROR;
    }
    // Example: {"X":1,"Y":2,"Z":3} becomes GameRTCPositionInfo(1, 2, 3). The fields are ints, so a
    // value such as 1.5 makes Gson throw, parseJson returns null and the call returns -1.
    BridgePosInfo bridgePosInfo = parseJson(jsonPos, BridgePosInfo.class);
    if (bridgePosInfo == null) {
      SdkLog.e("SdkInteraction", "updatePosition error because json parse failed.");
      return CODE_ERROR;
    }
    return mGameRTCEngine.updatePosition(roomID, bridgePosInfo.toEngineModel());
  }

  @GBridgeMethod(callName = "UpdateOrientation", sync = true)
  public int updateOrientation(@GBridgeParam("roomID") String roomID,
                               @GBridgeParam("info") String jsonInfo) {
    SdkLog.i("SdkInteraction", "updateOrientation(" + roomID + ")");
    if (checkNotInit("updateOrientation")) {
      return CODE_ERROR;
    }
    // The payload must use the lower-case axis keys declared in BridgeOrientationInfo; an omitted
    // key leaves that component at 0.0.
    BridgeOrientationInfo bridgeOrientationInfo = parseJson(jsonInfo, BridgeOrientationInfo.class);
    if (bridgeOrientationInfo == null) {
      SdkLog.e("SdkInteraction", "updateOrientation error because json parse failed.");
      return CODE_ERROR;
    }
    return mGameRTCEngine.updateOrientation(roomID, bridgeOrientationInfo.toEngineModel());
  }

  /**
   * This and the following enable and volume methods only guard for init and forward their
   * arguments unchanged, so any range or ID check is left to the engine.
   */
  @GBridgeMethod(callName = "EnableMicrophone", sync = true)
  public int enableMicrophone(@GBridgeParam("roomID") String roomID,
                              @GBridgeParam("enable") boolean enable) {
    SdkLog.i("SdkInteraction", "enableMicrophone(" + roomID + ")");
    if (checkNotInit("enableMicrophone")) {
      return CODE_ERROR;
    }
    return mGameRTCEngine.enableMicrophone(roomID, enable);
  }

  @GBridgeMethod(callName = "EnableAudioSend", sync = true)
  public int enableAudioSend(@GBridgeParam("roomID") String roomID,
                             @GBridgeParam("enable") boolean enable) {
    SdkLog.i("SdkInteraction", "enableAudioSend(" + roomID + ")");
    if (checkNotInit("enableAudioSend")) {
      return CODE_ERROR;
    }
    return mGameRTCEngine.enableAudioSend(roomID, enable);
  }

  @GBridgeMethod(callName = "EnableSpeakerphone", sync = true)
  public int enableSpeakerphone(@GBridgeParam("roomID") String roomID,
                                @GBridgeParam("enable") boolean enable) {
    SdkLog.i("SdkInteraction", "enableSpeakerphone(" + roomID + ")");
    if (checkNotInit("enableSpeakerphone")) {
      return CODE_ERROR;
    }
    return mGameRTCEngine.enableSpeakerphone(roomID, enable);
  }

  @GBridgeMethod(callName = "EnableAudioReceive", sync = true)
  public int enableAudioReceive(@GBridgeParam("roomID") String roomID,
                                @GBridgeParam("userID") String userID,
                                @GBridgeParam("enable") boolean enable) {
    SdkLog.i("SdkInteraction", "enableAudioReceive(" + roomID + ")");
    if (checkNotInit("enableAudioReceive")) {
      return CODE_ERROR;
    }
    return mGameRTCEngine.enableAudioReceive(roomID, userID, enable);
  }

  /**
   * The volume is logged and passed on as given; no clamping happens in this class.
   */
  @GBridgeMethod(callName = "SetRecordingVolume", sync = true)
  public int setRecordingVolume(@GBridgeParam("volume") int volume) {
    SdkLog.i("SdkInteraction", "setRecordingVolume(" + volume + ")");
    if (checkNotInit("setRecordingVolume")) {
      return CODE_ERROR;
    }
    return mGameRTCEngine.setRecordingVolume(volume);
  }

  @GBridgeMethod(callName = "SetPlaybackVolume", sync = true)
  public int setPlaybackVolume(@GBridgeParam("volume") int volume) {
    SdkLog.i("SdkInteraction", "setPlaybackVolume(" + volume + ")");
    if (checkNotInit("setPlaybackVolume")) {
      return CODE_ERROR;
    }
    return mGameRTCEngine.setPlaybackVolume(volume);
  }

  /**
   * Both IDs and the volume appear in the log here, unlike the token-bearing calls.
   */
  @GBridgeMethod(callName = "SetRemoteAudioPlaybackVolume", sync = true)
  public int setRemoteAudioPlaybackVolume(@GBridgeParam("roomID") String roomID,
                                          @GBridgeParam("userID") String userID,
                                          @GBridgeParam("volume") int volume) {
    SdkLog.i("SdkInteraction", "setRemoteAudioPlaybackVolume(" +
        roomID + "," + userID + "," + volume + ")");
    if (checkNotInit("setRemoteAudioPlaybackVolume")) {
      return CODE_ERROR;
    }
    return mGameRTCEngine.setRemoteAudioPlaybackVolume(roomID, userID, volume);
  }

  @GBridgeMethod(callName = "SetAudioScenario", sync = true)
  public int setAudioScenario(@GBridgeParam("scenario") int scenario) {
    SdkLog.i("SdkInteraction", "setAudioScenario(" + scenario + ")");
    if (checkNotInit("setAudioScenario")) {
      return CODE_ERROR;
    }
    // The int is compared with each constant's value() rather than its ordinal, so the mapping
    // follows the engine's own codes. A code matching none of the four returns -1 before the
    // engine is touched.
    GameRTCEngine.AudioScenarioType type;
    if (scenario == GameRTCEngine.AudioScenarioType.AUDIO_SCENARIO_MUSIC.value()) {
      type = GameRTCEngine.AudioScenarioType.AUDIO_SCENARIO_MUSIC;
    } else if (scenario == GameRTCEngine.AudioScenarioType.AUDIO_SCENARIO_HIGH_QUALITY_COMMUNICATION.value()) {
      type = GameRTCEngine.AudioScenarioType.AUDIO_SCENARIO_HIGH_QUALITY_COMMUNICATION;
    } else if (scenario == GameRTCEngine.AudioScenarioType.AUDIO_SCENARIO_COMMUNICATION.value()) {
      type = GameRTCEngine.AudioScenarioType.AUDIO_SCENARIO_COMMUNICATION;
    } else if (scenario == GameRTCEngine.AudioScenarioType.AUDIO_SCENARIO_MEDIA.value()) {
      type = GameRTCEngine.AudioScenarioType.AUDIO_SCENARIO_MEDIA;
    } else {
      return CODE_ERROR;
    }
    mGameRTCEngine.setAudioScenario(type);
    // Reports 0 whenever a known code reached the engine; nothing from the engine call feeds into
    // this result.
    return CODE_SUCCESS;
  }

  @GBridgeMethod(callName = "SetAudioProfile", sync = true)
  public int setAudioProfile(@GBridgeParam("audioProfile") int audioProfile) {
    SdkLog.i("SdkInteraction", "setAudioProfile(" + audioProfile + ")");
    if (checkNotInit("setAudioProfile")) {
      return CODE_ERROR;
    }
    // Same matching scheme as setAudioScenario, over the four profile constants.
    GameRTCEngine.AudioProfileType type;
    if (audioProfile == GameRTCEngine.AudioProfileType.AUDIO_PROFILE_DEFAULT.value()) {
      type = GameRTCEngine.AudioProfileType.AUDIO_PROFILE_DEFAULT;
    } else if (audioProfile == GameRTCEngine.AudioProfileType.AUDIO_PROFILE_FLUENT.value()) {
      type = GameRTCEngine.AudioProfileType.AUDIO_PROFILE_FLUENT;
    } else if (audioProfile == GameRTCEngine.AudioProfileType.AUDIO_PROFILE_STANDARD.value()) {
      type = GameRTCEngine.AudioProfileType.AUDIO_PROFILE_STANDARD;
    } else if (audioProfile == GameRTCEngine.AudioProfileType.AUDIO_PROFILE_HD.value()) {
      type = GameRTCEngine.AudioProfileType.AUDIO_PROFILE_HD;
    } else {
      return CODE_ERROR;
    }
    mGameRTCEngine.setAudioProfile(type);
    // As with the scenario, 0 only means the code was recognised and passed on.
    return CODE_SUCCESS;
  }

  @GBridgeMethod(callName = "SetVoiceChangerType", sync = true)
  public int setVoiceChangerType(@GBridgeParam("voiceChanger") int voiceChanger) {
    SdkLog.i("SdkInteraction", "setVoiceChangerType(" + voiceChanger + ")");
    if (checkNotInit("setVoiceChangerType")) {
      return CODE_ERROR;
    }
    // Six voice changer constants are accepted; any other int returns -1 and leaves the current
    // setting alone.
    GameRTCEngine.VoiceChangerType type;
    if (voiceChanger == GameRTCEngine.VoiceChangerType.VOICE_CHANGER_ORIGINAL.value()) {
      type = GameRTCEngine.VoiceChangerType.VOICE_CHANGER_ORIGINAL;
    } else if (voiceChanger == GameRTCEngine.VoiceChangerType.VOICE_CHANGER_GIANT.value()) {
      type = GameRTCEngine.VoiceChangerType.VOICE_CHANGER_GIANT;
    } else if (voiceChanger == GameRTCEngine.VoiceChangerType.VOICE_CHANGER_CHIPMUNK.value()) {
      type = GameRTCEngine.VoiceChangerType.VOICE_CHANGER_CHIPMUNK;
    } else if (voiceChanger == GameRTCEngine.VoiceChangerType.VOICE_CHANGER_MINIONST.value()) {
      type = GameRTCEngine.VoiceChangerType.VOICE_CHANGER_MINIONST;
    } else if (voiceChanger == GameRTCEngine.VoiceChangerType.VOICE_CHANGER_VIBRATO.value()) {
      type = GameRTCEngine.VoiceChangerType.VOICE_CHANGER_VIBRATO;
    } else if (voiceChanger == GameRTCEngine.VoiceChangerType.VOICE_CHANGER_ROBOT.value()) {
      type = GameRTCEngine.VoiceChangerType.VOICE_CHANGER_ROBOT;
    } else {
      return CODE_ERROR;
    }
    mGameRTCEngine.setVoiceChangerType(type);
    return CODE_SUCCESS;
  }

  /**
   * Same pattern as the voice changer, with six reverb constants; an unknown code returns -1 and
   * makes no engine call.
   */
  @GBridgeMethod(callName = "SetVoiceReverbType", sync = true)
  public int setVoiceReverbType(@GBridgeParam("voiceReverb") int voiceReverb) {
    SdkLog.i("SdkInteraction", "setVoiceReverbType(" + voiceReverb + ")");
    if (checkNotInit("setVoiceReverbType")) {
      return CODE_ERROR;
    }
    GameRTCEngine.VoiceReverbType type;
    if (voiceReverb == GameRTCEngine.VoiceReverbType.VOICE_REVERB_ORIGINAL.value()) {
      type = GameRTCEngine.VoiceReverbType.VOICE_REVERB_ORIGINAL;
    } else if (voiceReverb == GameRTCEngine.VoiceReverbType.VOICE_REVERB_ECHO.value()) {
      type = GameRTCEngine.VoiceReverbType.VOICE_REVERB_ECHO;
    } else if (voiceReverb == GameRTCEngine.VoiceReverbType.VOICE_REVERB_CONCERT.value()) {
      type = GameRTCEngine.VoiceReverbType.VOICE_REVERB_CONCERT;
    } else if (voiceReverb == GameRTCEngine.VoiceReverbType.VOICE_REVERB_ETHEREAL.value()) {
      type = GameRTCEngine.VoiceReverbType.VOICE_REVERB_ETHEREAL;
    } else if (voiceReverb == GameRTCEngine.VoiceReverbType.VOICE_REVERB_KTV.value()) {
      type = GameRTCEngine.VoiceReverbType.VOICE_REVERB_KTV;
    } else if (voiceReverb == GameRTCEngine.VoiceReverbType.VOICE_REVERB_STUDIO.value()) {
      type = GameRTCEngine.VoiceReverbType.VOICE_REVERB_STUDIO;
    } else {
      return CODE_ERROR;
    }
    mGameRTCEngine.setVoiceReverbType(type);
    return CODE_SUCCESS;
  }

  //#### Utilities

  @Override
  public String getBridgeTunnel() {
    // Fixed at construction and never changed.
    return mTunnel;
  }

  /**
   * Returns true when the engine is missing, so callers bail out on true. The log names the
   * calling method, which shows which call arrived before init.
   */
  private boolean checkNotInit(String methodName) {
    if (mGameRTCEngine == null) {
      SdkLog.e("SdkInteraction", String.format("you must call init() before %s.", methodName));
      return true;
    }
    return false;
  }

  @Nullable
  private <T> T parseJson(String json, Class<T> type) {
    try {
      // Any exception from Gson, such as a syntax error or a number that does not fit the field
      // type, is caught and turned into null, so every caller needs only a null check.
      return GSON.fromJson(json, type);
    } catch (Exception e) {
      e.printStackTrace();
      SdkLog.e("SdkInteraction", e.getMessage());
      return null;
    }
  }

  //#### Json Classes

  @Keep
  private static class BridgeEngineConfig {
    /**
     * JSON keys are capitalised, as SerializedName maps them; toEngineModel copies all three
     * values into a fresh GameRTCEngineConfig without checking them.
     */
    @SerializedName("AppID")
    public String appId;
    @SerializedName("AreaCode")
    public int areaCode;
    @SerializedName("IsLeaveRoomReleaseEngine")
    public boolean isLeaveRoomReleaseEngine;

    @NonNull
    GameRTCEngineConfig toEngineModel() {
      GameRTCEngineConfig config = new GameRTCEngineConfig();
      config.appId = appId;
      config.areaCode = areaCode;
      config.isLeaveRoomReleaseEngine = isLeaveRoomReleaseEngine;
      return config;
    }
  }

  @Keep
  private static class BridgeRoomConfig {
    @SerializedName("RoomType")
    public int roomType;
    @SerializedName("AudioVolumeIndicationInterval")
    public int audioVolumeIndicationInterval;
    @SerializedName("EnableSpatialAudio")
    public boolean enableSpatialAudio;
    @SerializedName("EnableRangeAudio")
    public boolean enableRangeAudio;

    @Nullable
    GameRTCRoomConfig toEngineModel() {
      GameRTCRoomConfig config = new GameRTCRoomConfig();
      // Only the team and world room types are accepted. Any other int makes the whole config
      // null, so joinRoom returns -1 and never calls the engine.
      if (roomType == GameRTCRoomConfig.RoomType.RTC_ROOM_TEAM.value()) {
        config.roomType = GameRTCRoomConfig.RoomType.RTC_ROOM_TEAM;
      } else if (roomType == GameRTCRoomConfig.RoomType.RTC_ROOM_WORLD.value()) {
        config.roomType = GameRTCRoomConfig.RoomType.RTC_ROOM_WORLD;
      } else {
        SdkLog.e("SdkInteraction", "Can not convert roomType: " + roomType + " in room config.");
        return null;
      }
      config.audioVolumeIndicationInterval = audioVolumeIndicationInterval;
      config.enableRangeAudio = enableRangeAudio;
      config.enableSpatialAudio = enableSpatialAudio;
      return config;
    }
  }

  /**
   * Holds the UpdatePosition payload as three int coordinates, copied in x, y, z order into the
   * engine model.
   */
  @Keep
  private static class BridgePosInfo {
    @SerializedName("X")
    public int x;
    @SerializedName("Y")
    public int y;
    @SerializedName("Z")
    public int z;

    @NonNull
    GameRTCPositionInfo toEngineModel() {
      return new GameRTCPositionInfo(x, y, z);
    }
  }

  /**
   * Holds the UpdateReceiveRange payload; both bounds default to 0 when their keys are missing.
   */
  @Keep
  private static class BridgeReceiveRange {
    @SerializedName("Min")
    public int min;
    @SerializedName("Max")
    public int max;

    @NonNull
    GameRTCReceiveRange toEngineModel() {
      return new GameRTCReceiveRange(min, max);
    }
  }

  /**
   * Nine floats describe three axis vectors with components 0 to 2 each. toEngineModel passes them
   * in x, y, z axis order, each followed by its three components, so the field order in that call
   * must match the engine constructor.
   */
  @Keep
  private static class BridgeOrientationInfo {
    @SerializedName("x_axis_0")
    public float x_axis_0;
    @SerializedName("x_axis_1")
    public float x_axis_1;
    @SerializedName("x_axis_2")
    public float x_axis_2;
    @SerializedName("y_axis_0")
    public float y_axis_0;
    @SerializedName("y_axis_1")
    public float y_axis_1;
    @SerializedName("y_axis_2")
    public float y_axis_2;
    @SerializedName("z_axis_0")
    public float z_axis_0;
    @SerializedName("z_axis_1")
    public float z_axis_1;
    @SerializedName("z_axis_2")
    public float z_axis_2;

    @NonNull
    GameRTCOrientationInfo toEngineModel() {
      return new GameRTCOrientationInfo(
          x_axis_0, x_axis_1, x_axis_2, y_axis_0, y_axis_1, y_axis_2,
          z_axis_0, z_axis_1, z_axis_2);
    }
  }

}
