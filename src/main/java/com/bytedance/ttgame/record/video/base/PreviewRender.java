/*
 * Contract for a preview surface source that reports surface creation, size changes and
 * destruction to one registered callback.
 */
package com.bytedance.ttgame.record.video.base;

public interface PreviewRender {

  public interface RenderCallback {
    void onSurfaceCreated(PreviewRender previewRender);
    void onSurfaceChanged(PreviewRender previewRender, int width, int height);
    void onSurfaceDestroyed(PreviewRender previewRender);
  }

  void setRenderCallback(RenderCallback renderCallback);
}
