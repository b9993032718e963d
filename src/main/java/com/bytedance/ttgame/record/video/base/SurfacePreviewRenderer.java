/*
 * Turns a SurfaceHolder's lifecycle events into PreviewRender.RenderCallback events and passes
 * itself as the renderer in each one. The constructor registers an inner holder callback, so
 * events flow only from then on. Each event is dropped while no RenderCallback is set, so a
 * callback set late misses any earlier events.
 */
package com.bytedance.ttgame.record.video.base;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bytedance.ttgame.record.video.utils.VideoLogger;

public class SurfacePreviewRenderer implements PreviewRender {

  private static final String TAG = "SurfacePreviewRender";

  private SurfaceHolder holder;
  private RenderCallback callback;

  /**
   * A null holder is only logged; the instance then never receives events, and getPreviewSurface
   * returns null.
   */
  public SurfacePreviewRenderer(SurfaceHolder surfaceHolder) {
    if (surfaceHolder == null) {
      VideoLogger.error(TAG, "surface holder is null");
    }
    holder = surfaceHolder;
    if (holder != null) {
      holder.addCallback(holderCallback);
    }
  }

  /**
   * A null view throws NullPointerException here, because getHolder is called on it.
   */
  public SurfacePreviewRenderer(SurfaceView surfaceView) {
    this(surfaceView.getHolder());
  }

  /**
   * 设置预览回调
   */
  @Override
  public void setRenderCallback(RenderCallback callback) {
    this.callback = callback;
  }

  /**
   * Returns null both when there is no holder and when the holder has no surface yet, so callers
   * must check.
   */
  public Surface getPreviewSurface() {
    if (holder != null) {
      Surface surface = holder.getSurface();
      if (surface == null) {
        VideoLogger.debug(TAG, "getPreviewSurface: surface is null");
      }

      return surface;
    }
    VideoLogger.debug(TAG, "getPreviewSurface: holder is null");
    return null;
  }

  /**
   * The holder's pixel format is dropped; only width and height reach onSurfaceChanged.
   */
  private SurfaceHolder.Callback holderCallback = new SurfaceHolder.Callback() {

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
      if (callback != null) {
        callback.onSurfaceCreated(SurfacePreviewRenderer.this);
      }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      if (callback != null) {
        callback.onSurfaceChanged(SurfacePreviewRenderer.this, width, height);
      }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
      if (callback != null) {
        callback.onSurfaceDestroyed(SurfacePreviewRenderer.this);
      }
    }
  };
}
