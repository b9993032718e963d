/*
 * Graphics APIs with a code and a label; hookPoint is mutable and shared by every user of a
 * constant.
 */
package com.bytedance.ttgame.record.video;

public enum GraphicsApi {
  NONE(0, "GRAP_NULL"),
  GLES(1, "OpenGLES"),
  VULKAN(2, "Vulkan");

  public int hookPoint = 0;
  public final int code;
  public final String label;

  private GraphicsApi(int code, String label) {
    this.code = code;
    this.label = label;
  }
}
