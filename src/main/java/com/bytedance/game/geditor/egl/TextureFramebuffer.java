/*
 * Single offscreen framebuffer with a colour texture and an optional 16-bit depth renderbuffer.
 * allocate creates it on first use or after a size change and otherwise just rebinds it; unbind
 * restores the framebuffer saved at bind time and getTexture hands out the colour texture.
 */
package com.bytedance.game.geditor.egl;

import android.opengl.GLES20;

public class TextureFramebuffer implements RenderTarget {

  /**
   * Layout: [0] framebuffer, [1] colour texture, [2] depth renderbuffer or 0, [3] framebuffer
   * bound before the last bind; null means nothing allocated.
   */
  private int[] handles;
  private int width = 0;
  private int height = 0;

  @Override
  public int allocate(int v_width, int v_height) {
    return allocateWithDepth(v_width, v_height, false);
  }

  public int allocateWithDepth(int v_width, int v_height, boolean v_enableDepth) {
    // The depth flag only matters when the framebuffer is created; a same-size call with a
    // different flag reuses the existing attachments.
    if (width != v_width || height != v_height) {
      release();
      width = v_width;
      height = v_height;
    }
    if (handles == null) {
      return createFramebuffer(v_enableDepth, v_width, v_height, GLES20.GL_TEXTURE_2D,
              GLES20.GL_RGBA, GLES20.GL_LINEAR, GLES20.GL_LINEAR, 33071, 33071);
    } else {
      return bind();
    }
  }

  public int createFramebuffer(boolean v_enableDepth, int v_width, int v_height, int v_textureTarget, int v_textureFormat, int v_min, int v_mag, int v_wrapS, int v_wrapT) {
    // Leaves the new framebuffer and texture bound and returns glGetError, 0 on success.
    handles = new int[4];
    GLES20.glGenFramebuffers(1, handles, 0);
    GLES20.glGenTextures(1, handles, 1);
    GLES20.glBindTexture(v_textureTarget, handles[1]);

    GLES20.glTexImage2D(v_textureTarget, 0, v_textureFormat, v_width, v_height, 0, v_textureFormat, GLES20.GL_UNSIGNED_BYTE, null);
    GLES20.glTexParameteri(v_textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, v_min);
    GLES20.glTexParameteri(v_textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, v_mag);
    GLES20.glTexParameteri(v_textureTarget, GLES20.GL_TEXTURE_WRAP_S, v_wrapS);
    GLES20.glTexParameteri(v_textureTarget, GLES20.GL_TEXTURE_WRAP_T, v_wrapT);
    // Saves the current binding into handles[3] before switching, so unbind can go back to it.
    GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, handles, 3);
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, handles[0]);
    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, v_textureTarget, handles[1], 0);

    if (v_enableDepth) {
      GLES20.glGenRenderbuffers(1, handles, 2);
      GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, handles[2]);
      GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, v_width, v_height);
      GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, handles[2]);
    }
    return GLES20.glGetError();
  }

  public int bind() {
    // -1 means nothing was allocated yet.
    if (handles == null) { return -1; }
    GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, handles, 3);
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, handles[0]);
    return GLES20.glGetError();
  }

  @Override
  public void unbind() {
    if (handles == null) { return; }
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, handles[3]);
  }

  @Override
  public int getTexture() {
    return handles != null ? handles[1] : -1;
  }

  @Override
  public void release() {
    if (handles != null) {
      GLES20.glDeleteFramebuffers(1, handles, 0);
      GLES20.glDeleteTextures(1, handles, 1);
      // handles starts zeroed, so the renderbuffer is deleted only when depth was requested.
      if (handles[2] > 0) {
        GLES20.glDeleteRenderbuffers(1, handles, 2);
      }
      // width and height are kept, yet a later allocate still rebuilds because handles is null.
      handles = null;
    }
  }

}
