/*
 * Carries a capture error as an integer code and a message. fromCode fills the message from
 * describeCode, while withMessage takes the caller's text. Codes are grouped by sign and hundreds:
 * negative for common setup failures, 1xx video, 2xx audio, 3xx codec and muxer, 5xx path and
 * result.
 */
package com.bytedance.ttgame.record.video;

//the error event of capture
public class UlienError {
  public final int code;
  /**
   * Not final, and null when built with the code-only constructor.
   */
  public String message;

  UlienError(int code) {
    this.code = code;
  }

  UlienError(int code, String message) {
    this.code = code;
    this.message = message;
  }

  /**
   * create ulien error from error code @see UlienError.ERROR_* @param code @return error with the
   * message described by the code
   */
  public static UlienError fromCode(int code) {
    return new UlienError(code, describeCode(code));
  }

  /**
   * Use when the text should differ from the table in describeCode.
   */
  public static UlienError withMessage(int code, String message) {
    return new UlienError(code, message);
  }

  //describe the error message from error code
  public static String describeCode(int code) {
    // Maps each named code to a fixed message; ERROR_RENDERER_UNSUPPORTED and
    // ERROR_ENGINE_UNSUPPORTED share one text, and ERROR_SUCCESS, ERROR_FAILED and ERROR_CANCELLED
    // have no case.
    switch (code) {
      case ERROR_NOT_INITIALIZED:
        return "未初始化";
      case ERROR_INIT_FAILED:
        return "初始化失败";
      case ERROR_UNKNOWN_GAME_ENGINE:
        return "未识别游戏引擎类型, 可能初始化失败";
      case ERROR_UNKNOWN_RENDERER:
        return "未识别图像引擎类型， 可能初始化失败";
      case ERROR_RENDERER_UNSUPPORTED:
        return "未支持该图像渲染引擎";
      case ERROR_INNER_LIB_LOAD:
        return "内录lib加载失败";
      case ERROR_HOOK_INIT:
        return "hook lib初始化失败";
      case ERROR_ENGINE_UNSUPPORTED:
        return "未支持该图像渲染引擎";
      case ERROR_FIRST_FRAME_TIMEOUT:
        return "等待视频首帧超时";
      case ERROR_FILE_EXISTS:
        return "文件已存在";
      case ERROR_GLES_CAPTURE_INIT:
        return "初始化GLESCapture失败";
      case ERROR_GL_PROGRAM_CREATE:
        return "创建GLProgram失败";
      case ERROR_VIDEO_ENCODE:
        return "视频编码错误";
      case ERROR_AUDIO_ENCODE:
        return "音频编码错误";
      case ERROR_AUDIO_RECORD_START:
        return "开始音频录制失败";
      case ERROR_AV_CONTAINER:
        return "创建音视频容器失败";
      case ERROR_CODEC_UNSUPPORTED:
        return "设备不支持所需编码器";
      case ERROR_CODEC_CONFIG:
        return "配置编码器失败";
      case ERROR_MUXER_RELEASE:
        return "释放MediaMuxer失败";
      case ERROR_ENCODE_EOS:
        return "编码时收到异常EOS";
      case ERROR_ENCODE_RUNTIME:
        return "编码时中发生错误";
      case ERROR_RESULT_TIMEOUT:
        return "等待录制结果超时";
      case ERROR_INVALID_PATH:
        return "无效文件路径";
      case ERROR_GL_VERSION_UNSUPPORTED:
        return "不支持该OpenGL版本";
      case ERROR_FRAME_CAPTURE:
        return "捕获视频帧失败";
      default:
        break;
    }
    // Any code without a case, such as 999 or an unlisted native status passed through by
    // GameCapture2, gets a fixed prefix followed by the number, so 999 yields text ending in 999.
    return "未定义错误码:" + code;
  }

  @Override
  public String toString() {
    return "UlienError{code=" + code + ", message='" + message + "'}";
  }


  // common
  public static final int ERROR_SUCCESS = 0;
  public static final int ERROR_FAILED = -1;
  public static final int ERROR_CANCELLED = -2;
  public static final int ERROR_NOT_INITIALIZED = -100;
  public static final int ERROR_INIT_FAILED = -101;
  public static final int ERROR_UNKNOWN_GAME_ENGINE = -102;
  public static final int ERROR_UNKNOWN_RENDERER = -103;
  public static final int ERROR_INNER_LIB_LOAD = -104;
  public static final int ERROR_HOOK_INIT = -105;
  public static final int ERROR_ENGINE_UNSUPPORTED = -106;
  // video
  public static final int ERROR_RENDERER_UNSUPPORTED = 100;
  public static final int ERROR_GLES_CAPTURE_INIT = 101;
  public static final int ERROR_GL_PROGRAM_CREATE = 102;
  public static final int ERROR_GL_VERSION_UNSUPPORTED = 103;
  public static final int ERROR_VIDEO_ENCODE = 104;
  public static final int ERROR_FRAME_CAPTURE = 105;
  public static final int ERROR_FIRST_FRAME_TIMEOUT = 106;
  //audio
  public static final int ERROR_AUDIO_RECORD_START = 201;
  public static final int ERROR_AUDIO_ENCODE = 202;
  //muxer
  public static final int ERROR_CODEC_UNSUPPORTED = 302;
  public static final int ERROR_CODEC_CONFIG = 303;
  public static final int ERROR_ENCODE_RUNTIME = 304;
  public static final int ERROR_ENCODE_EOS = 305;
  public static final int ERROR_AV_CONTAINER = 306;
  public static final int ERROR_MUXER_RELEASE = 307;
  // meta
  public static final int ERROR_INVALID_PATH = 500;
  public static final int ERROR_FILE_EXISTS = 501;
  /**
   * Posted by the stop timeout task while the result is still unfinished; onEvent then records it
   * and retries finishing.
   */
  public static final int ERROR_RESULT_TIMEOUT = 502;
}
