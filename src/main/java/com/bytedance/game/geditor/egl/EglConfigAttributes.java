/*
 * Builds the attribute list used to pick an EGL framebuffer configuration through chained setters,
 * defaulting to 8 bits per RGBA channel, OpenGL ES 2 rendering and window surfaces.
 */
package com.bytedance.game.geditor.egl;

import android.opengl.EGL14;

import java.util.Arrays;

public class EglConfigAttributes {
  private int redSize = 8;
  private int greenSize = 8;
  private int blueSize = 8;
  private int alphaSize = 8;
  private int renderableType = EGL14.EGL_OPENGL_ES2_BIT;
  private int surfaceType = EGL14.EGL_WINDOW_BIT;

  /**
   * Only exposed through isDebugFlag; it is not written into the attribute array.
   */
  private boolean debugFlag = false;

  public EglConfigAttributes setRedSize(int redSize) {
    this.redSize = redSize;
    return this;
  }

  public EglConfigAttributes setGreenSize(int greenSize) {
    this.greenSize = greenSize;
    return this;
  }

  public EglConfigAttributes setBlueSize(int blueSize) {
    this.blueSize = blueSize;
    return this;
  }

  public EglConfigAttributes setAlphaSize(int alphaSize) {
    this.alphaSize = alphaSize;
    return this;
  }

  public EglConfigAttributes setRenderableType(int renderableType) {
    this.renderableType = renderableType;
    return this;
  }

  public EglConfigAttributes setSurfaceType(int surfaceType) {
    this.surfaceType = surfaceType;
    return this;
  }

  public EglConfigAttributes setDebugFlag(boolean debugFlag) {
    this.debugFlag = debugFlag;
    return this;
  }

  public boolean isDebugFlag() {
    return debugFlag;
  }

  /**
   * Flattens the settings into key/value pairs ending with EGL_NONE, the terminated form EGL
   * config queries expect; that is thirteen ints, six pairs plus the terminator.
   */
  int[] toAttributeArray() {
    return new int[]{
        EGL14.EGL_SURFACE_TYPE, surfaceType,
        EGL14.EGL_RED_SIZE, redSize,
        EGL14.EGL_GREEN_SIZE, greenSize,
        EGL14.EGL_BLUE_SIZE, blueSize,
        EGL14.EGL_ALPHA_SIZE, alphaSize,
        EGL14.EGL_RENDERABLE_TYPE, renderableType,
        EGL14.EGL_NONE
    };
  }

  @Override
  public String toString() {
    // Prints the same array, which shows in a log exactly which config was requested.
    return Arrays.toString(toAttributeArray());
  }
}
