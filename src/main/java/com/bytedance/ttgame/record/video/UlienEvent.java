/*
 * Describes a capture lifecycle event by code, a fixed description and an optional data string.
 * fromCode is the usual factory; codes below 200 mark capture and encoding steps, and
 * EVENT_RECORD_RESULT marks the final result.
 */
package com.bytedance.ttgame.record.video;

public class UlienEvent {
  public static final int EVENT_START_CAPTURE = 0;
  public static final int EVENT_STOP_CAPTURE = 1;
  public static final int EVENT_START_ENCODE = 2;
  public static final int EVENT_ENCODE_DONE = 4;
  public static final int EVENT_FIRST_FRAME = 5;
  public static final int EVENT_START_AUDIO_ENCODE = 6;
  public static final int EVENT_AUDIO_ENCODE_DONE = 8;
  public static final int EVENT_VIDEO_STATS = 9;
  public static final int EVENT_GAME_BLOCKED = 10;
  public static final int EVENT_START_CAPTURE_OK = 11;

  public static final int EVENT_RECORD_RESULT = 200;

  public final int code;
  public final String description;
  /**
   * Mutable: GameCapture2 sets it to the render thread's name on EVENT_START_CAPTURE and matches
   * it on EVENT_STOP_CAPTURE.
   */
  public String data;

  public UlienEvent(int code, String description) {
    this.code = code;
    this.description = description;
  }

  public static UlienEvent fromCode(int code) {
    return new UlienEvent(code, describeCode(code));
  }

  @Override
  public String toString() {
    return "UlienEvent{" +
        "code=" + code + ", " +
        "describe='" + description + '\'' +
        ", data='" + data + '\'' +
        '}';
  }

  /**
   * Private, so descriptions come only through fromCode or the public constructor.
   */
  private static String describeCode(int code) {
    switch (code) {
      case EVENT_START_CAPTURE:
        return "开始捕获画面";
      case EVENT_FIRST_FRAME:
        return "捕获第一帧";
      case EVENT_START_ENCODE:
        return "开始视频编码";
      case EVENT_START_AUDIO_ENCODE:
        return "开始音频编码";
      case EVENT_STOP_CAPTURE:
        return "停止捕获画面";
      case EVENT_ENCODE_DONE:
        return "视频编码完成";
      case EVENT_AUDIO_ENCODE_DONE:
        return "音频编码完成";
      case EVENT_RECORD_RESULT:
        return "录制结果";
      case EVENT_VIDEO_STATS:
        return "VIDEO STATIST";
      case EVENT_GAME_BLOCKED:
        return "GAME BLOCKED OR RESUMED";
      case EVENT_START_CAPTURE_OK:
        return "调用startCapture成功";
      default:
        break;
    }
    // Codes without a case, such as 3 or 7, get an empty description rather than null.
    return "";
  }
}
