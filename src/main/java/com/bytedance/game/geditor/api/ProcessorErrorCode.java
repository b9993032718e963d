/*
 * Maps the integer result codes of a processing run to short user-facing Chinese messages; CANCEL
 * is the only negative code and marks a user cancellation rather than a failure.
 */
package com.bytedance.game.geditor.api;

import org.jetbrains.annotations.NotNull;

public class ProcessorErrorCode {

  public static final int ERROR_OTHER = 1;
  public static final int ERROR_EXTRA = 2;
  public static final int ERROR_DECODE = 3;
  public static final int ERROR_ENCODE = 4;
  public static final int ERROR_EGL = 5;
  public static final int ERROR_MUXER = 6;
  public static final int ERROR_FFMPEG = 7;
  public static final int CANCEL = -1;

  @NotNull
  public static String toMsg(int errorCode){
    // Codes outside the eight declared constants, such as 0 or 8, fall to the default branch and
    // yield an empty string, never null.
    switch (errorCode){
      case ProcessorErrorCode.CANCEL:
        return "取消编辑";

      case ProcessorErrorCode.ERROR_DECODE:
        return "解码错误";

      case ProcessorErrorCode.ERROR_ENCODE:
        return "编码错误";

      case ProcessorErrorCode.ERROR_EGL:
        return "重渲染错误";

      case ProcessorErrorCode.ERROR_MUXER:
        return "合成文件错误";

      case ProcessorErrorCode.ERROR_FFMPEG:
        return "FFmpeg处理错误";

      case ProcessorErrorCode.ERROR_EXTRA:
        return "解析原始文件错误";

      case ProcessorErrorCode.ERROR_OTHER:
        return "其他错误";

      default:
        return "";
    }
  }
}
