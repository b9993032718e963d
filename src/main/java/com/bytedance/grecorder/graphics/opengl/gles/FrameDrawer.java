/*
 * Draws one texture as a quad that fills the viewport. The constructor bakes the quarter-turn
 * rotation into a fixed MVP matrix once. Each drawFrame then hands that matrix, two direct vertex
 * buffers and the caller's texture matrix to the TextureProgram, which the drawer owns until
 * release.
 */
package com.bytedance.grecorder.graphics.opengl.gles;

import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a texture over the whole viewport, turned by rotation quarter turns (GameEngine's
 * getRotation: 2 turns Unity and cocos2d frames half way round).
 */
public class FrameDrawer {

    /**
     * Four corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right), so
     * two triangles cover all of clip space from -1 to 1.
     */
    private static final float[] FULL_RECTANGLE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    /**
     * Texture corners match FULL_RECTANGLE one for one, so texture (0,0) lands at the viewport's
     * bottom-left before any rotation.
     */
    private static final float[] FULL_RECTANGLE_TEX = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    private TextureProgram program;
    private final float[] mvpMatrix = new float[16];
    private final FloatBuffer vertices = toBuffer(FULL_RECTANGLE);
    private final FloatBuffer texCoords = toBuffer(FULL_RECTANGLE_TEX);

    public FrameDrawer(TextureProgram program, int rotation) {
        this.program = program;
        // Rotates about the Z axis by 90 degrees per turn; rotation 2 gives 180, which maps each
        // corner (x, y) to (-x, -y).
        Matrix.setRotateM(mvpMatrix, 0, 90f * rotation, 0f, 0f, 1f);
    }

    public void drawFrame(int textureId, float[] texMatrix) {
        program.draw(mvpMatrix, vertices, texCoords, FULL_RECTANGLE.length / 2, textureId, texMatrix);
    }

    /**
     * Frees the program when doEglCleanup is set; without it the program goes with its context.
     */
    public void release(boolean doEglCleanup) {
        if (program != null) {
            if (doEglCleanup) {
                program.release();
            }
            program = null;
        }
    }

    private static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) buffer.put(values)).position(0);
        return buffer;
    }
}
