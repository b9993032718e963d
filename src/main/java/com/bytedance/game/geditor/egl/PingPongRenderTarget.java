/*
 * Offscreen render target that alternates between two framebuffer/texture pairs, so each allocate
 * binds the pair not used last time and the previous frame's texture stays readable while drawing
 * into the new one. Both pairs are created lazily and rebuilt after a size change, and unbind
 * restores whatever framebuffer was bound before the swap.
 */
package com.bytedance.game.geditor.egl;

import android.opengl.GLES20;

public class PingPongRenderTarget implements RenderTarget {

  private PingPongBuffers buffers;
  private int width = 0;
  private int height = 0;

  @Override
  public int allocate(int v_width, int v_height) {
    if (buffers == null) {
      buffers = new PingPongBuffers();
    }
    // A size change deletes both pairs; the next swap recreates the chosen one at the new size.
    if (width != v_width || height != v_height) {
      buffers.releaseAll();
      width = v_width;
      height = v_height;
    }
    // Returns the glGetError result after binding, 0 when the bind succeeded.
    return buffers.swapAndBind(v_width, v_height);
  }

  @Override
  public void unbind() {
    if (buffers != null) {
      buffers.bindCurrent();
    }
  }

  @Override
  public int getTexture() {
    // -1 before the first allocate and after release; otherwise the texture of the slot bound
    // last.
    return buffers != null ? buffers.currentTexture() : -1;
  }

  @Override
  public void release() {
    if (buffers != null) {
      buffers.releaseAll();
      buffers = null;
    }
  }

  private static class PingPongBuffers {
    int index;
    FboSlot[] slots;

    public PingPongBuffers() {
      index = 0;
      slots = new FboSlot[]{new FboSlot(), new FboSlot()};
    }

    public int swapAndBind(int v_width, int v_height) {
      // index starts at 0, so the first swap uses slot 1, then 0, 1 and so on.
      index = (index + 1) % 2;
      FboSlot slot = slots[index];
      if (slot.textureId[0] == -1) {
        slot.textureId[0] = GlTextureHelper.createTexture(false);
        // Allocates RGBA unsigned-byte storage of the requested size, with no initial data, for
        // the texture bound to GL_TEXTURE_2D.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, v_width, v_height, 0, GLES20.GL_RGBA,
            GLES20.GL_UNSIGNED_BYTE, null);
      }
      if (slot.framebufferId[0] == -1) {
        GLES20.glGenFramebuffers(1, slot.framebufferId, 0);
      }
      // Records the framebuffer bound before this swap so bindCurrent can return to it.
      GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, slot.savedFramebuffer, 0);
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, slot.framebufferId[0]);
      GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, slot.textureId[0], 0);
      return GLES20.glGetError();
    }

    public void bindCurrent() {
      FboSlot slot = slots[index];
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, slot.savedFramebuffer[0]);
    }

    public int currentTexture() {
      return slots[index].textureId[0];
    }

    public void releaseAll() {
      for (FboSlot slot : slots) {
        GLES20.glDeleteFramebuffers(1, slot.framebufferId, 0);
        GLES20.glDeleteTextures(1, slot.textureId, 0);
        // mark both as missing so the next swap recreates them
        slot.framebufferId[0] = -1;
        slot.textureId[0] = -1;
      }
    }
  }

  private static class FboSlot {
    int[] framebufferId;
    int[] textureId;
    int[] savedFramebuffer;

    public FboSlot() {
      framebufferId = new int[]{-1};
      textureId = new int[]{-1};
      savedFramebuffer = new int[]{-1};
    }
  }

}
