/*
 * Contract shared by offscreen targets: allocate and bind, unbind, expose texture, release.
 */
package com.bytedance.game.geditor.egl;

public interface RenderTarget {

  int allocate(int v_width, int v_height);

  void unbind();

  int getTexture();

  void release();

}
