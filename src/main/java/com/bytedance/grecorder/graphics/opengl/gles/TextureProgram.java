/*
 * Compiles one of two shader pairs at construction and looks up its attribute and uniform
 * locations once. draw then renders any 2D texture with them, setting all the GL state it needs
 * and unbinding it afterward. The handle lives in the EGL context that was current at
 * construction.
 */
package com.bytedance.grecorder.graphics.opengl.gles;

import android.opengl.GLES20;

import com.bytedance.ttgame.record.video.grafika.GlUtils;

import java.nio.FloatBuffer;

/**
 * GL program that draws a 2D texture. A game rendering in linear space gets its colors
 * gamma-encoded on the way.
 */
public class TextureProgram {

    /**
     * aTextureCoord is fed only two floats per vertex, so GL supplies z = 0 and w = 1, which lets
     * the translation column of uTexMatrix take effect.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
                    + "uniform mat4 uTexMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTextureCoord;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = uMVPMatrix * aPosition;\n"
                    + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
                    + "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "uniform sampler2D sTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                    + "}\n";

    /**
     * Gamma-encodes with exponent 1/2.2; max clamps negatives because pow of a negative base is
     * undefined in GLSL. A linear 0.5 becomes about 0.73 (186 of 255); alpha is left as sampled.
     */
    private static final String FRAGMENT_SHADER_GAMMA =
            "precision mediump float;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "uniform sampler2D sTexture;\n"
                    + "void main() {\n"
                    + "    vec4 color = texture2D(sTexture, vTextureCoord);\n"
                    + "    gl_FragColor = vec4(pow(max(color.rgb, vec3(0.0)), vec3(1.0 / 2.2)), color.a);\n"
                    + "}\n";

    private int programHandle;
    private final int mvpMatrixLoc;
    private final int texMatrixLoc;
    private final int positionLoc;
    private final int textureCoordLoc;

    public TextureProgram() {
        this(false);
    }

    /**
     * Needs a current EGL context.
     */
    public TextureProgram(boolean linearToGamma) {
        // A handle of 0 is refused with an exception, so a constructed program always has a
        // nonzero handle.
        programHandle = GlUtils.createProgram(VERTEX_SHADER, linearToGamma ? FRAGMENT_SHADER_GAMMA : FRAGMENT_SHADER);
        if (programHandle == 0) {
            throw new RuntimeException("Unable to create program");
        }
        // glGetAttribLocation and glGetUniformLocation return -1 for names the linked program
        // lacks; the four locations are looked up once here and reused on every draw.
        positionLoc = GLES20.glGetAttribLocation(programHandle, "aPosition");
        textureCoordLoc = GLES20.glGetAttribLocation(programHandle, "aTextureCoord");
        mvpMatrixLoc = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        texMatrixLoc = GLES20.glGetUniformLocation(programHandle, "uTexMatrix");
    }

    /**
     * Draws the texture over the vertices, a triangle strip of 2D points.
     */
    public void draw(float[] mvpMatrix, FloatBuffer vertices, FloatBuffer texCoords, int vertexCount,
                     int textureId, float[] texMatrix) {
        GLES20.glUseProgram(programHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Matrices are column-major, as android.opengl.Matrix builds them; OpenGL ES 2.0 requires
        // transpose to be false.
        GLES20.glUniformMatrix4fv(mvpMatrixLoc, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(positionLoc);
        // Stride 8 is two 4-byte floats per vertex, matching the x, y pairs in the buffers
        // FrameDrawer passes.
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 8, vertices);
        GLES20.glEnableVertexAttribArray(textureCoordLoc);
        GLES20.glVertexAttribPointer(textureCoordLoc, 2, GLES20.GL_FLOAT, false, 8, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
        // Disabling the arrays and unbinding texture and program afterward keeps later GL calls on
        // this context from inheriting this draw's state.
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(textureCoordLoc);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        // Needs the owning context, or one sharing with it, to be current; GlReader.releaseGl
        // reaches this through FrameDrawer.release(true) while its target is still current.
        GLES20.glDeleteProgram(programHandle);
        programHandle = -1;
    }
}
