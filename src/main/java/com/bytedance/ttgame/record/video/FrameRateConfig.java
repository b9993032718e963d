/*
 * Holds a frame-rate and quality pair; instances come from of() or from three presets that all use
 * quality 15.
 */
package com.bytedance.ttgame.record.video;

public class FrameRateConfig {

  public final int fps;
  public final int quality;

  private FrameRateConfig(int fps, int quality) {
    this.fps = fps;
    this.quality = quality;
  }

  // quality is clamped to be non-negative
  public static FrameRateConfig of(int fps, int quality) {
    // fps is not checked, so of(30, -5) gives fps 30 and quality 0.
    return new FrameRateConfig(fps, Math.max(0, quality));
  }

  public static final FrameRateConfig AUTO_FPS = new FrameRateConfig(-1, 15);
  public static final FrameRateConfig FPS_30 = new FrameRateConfig(30, 15);
  public static final FrameRateConfig FPS_60 = new FrameRateConfig(60, 15);


}
