/*
 * Supplies full-screen quad geometry and matrices for drawing a source texture into a target of a
 * different size. Every getter returns a fresh array that callers may mutate; scaleTextureCoords
 * and applyFlip adjust such arrays in place to realise a GScaleType, while getProjectionMatrix
 * reaches the same goal through an orthographic projection.
 */
package com.bytedance.game.geditor.egl;

import android.opengl.Matrix;

import com.bytedance.game.geditor.api.GScaleType;

public class GlGeometry {

    /**
     * Four u,v pairs in triangle-strip order matching getVertexCoords: bottom-left, top-left,
     * bottom-right, top-right.
     */
    public static float[] getTextureCoords() {
        return new float[]{0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f};
    }

    /**
     * Same vertex order with each v replaced by 1 - v.
     */
    public static float[] getFlippedTextureCoords() {
        return new float[]{0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f};
    }

    public static float[] getVertexCoords() {
        return new float[]{-1f, -1f, -1f, 1f, 1f, -1f, 1f, 1f};
    }

    public static float[] getIdentityMatrix() {
        return new float[]{1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f};
    }

    /**
     * Builds an ortho matrix with near 1 and far 3. srcRatio is computed from the dst size and
     * dstRatio from the src size. Example: src 1920x1080 into dst 1080x1080 gives dstRatio 1.778
     * and srcRatio 1, so CENTER_CROP narrows x to ±0.5625 and CENTER_INSIDE widens y to ±1.778.
     */
    public static float[] getProjectionMatrix(GScaleType v_scaleType, int v_srcWidth, int v_srcHeight, int v_dstWidth, int v_dstHeight) {
        float[] result = new float[16];
        if (v_scaleType == GScaleType.TYPE_FIT_XY) {
            Matrix.orthoM(result, 0, -1, 1, -1, 1, 1, 3);
        } else {
            if(v_scaleType == GScaleType.TYPE_CENTER) {
                // For CENTER the bounds are dst/src per axis, e.g. src 1920 wide into dst 960
                // gives x bounds ±0.5.
                Matrix.orthoM(result, 0, -(1.0f * v_dstWidth) / v_srcWidth, (1.0f * v_dstWidth) / v_srcWidth, -(1.0f * v_dstHeight) / v_srcHeight, (1.0f * v_dstHeight) / v_srcHeight, 1, 3);
            } else {
                float srcRatio = (float) v_dstWidth / v_dstHeight;
                float dstRatio = (float) v_srcWidth / v_srcHeight;
                if (dstRatio > srcRatio) {
                    switch (v_scaleType) {
                        case TYPE_CENTER_CROP:
                            Matrix.orthoM(result, 0, -srcRatio / dstRatio, srcRatio / dstRatio, -1, 1, 1, 3);
                            break;
                        case TYPE_CENTER_INSIDE:
                            Matrix.orthoM(result, 0, -1, 1, -dstRatio / srcRatio, dstRatio / srcRatio, 1, 3);
                            break;
                        // Any other scale type falls through here and leaves result all zeros.
                        default:
                            break;
                    }
                } else {
                    switch (v_scaleType) {
                        case TYPE_CENTER_CROP:
                            Matrix.orthoM(result, 0, -1, 1, -dstRatio / srcRatio, dstRatio / srcRatio, 1, 3);
                            break;
                        case TYPE_CENTER_INSIDE:
                            Matrix.orthoM(result, 0, -srcRatio / dstRatio, srcRatio / dstRatio, -1, 1, 1, 3);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return result;
    }



    /**
     * Mutates the eight coordinates in place, even indices being u and odd ones v; each factor
     * scales from 0, not about the centre. CENTER_CROP example: src 1920x1080 into dst 1080x1080
     * gives texture ratio 1.778 over render ratio 1, so every u is multiplied by 1.778.
     */
    public static void scaleTextureCoords(float[] v_textureCoords, int v_srcWidth, int v_srcHeight,
                                          int v_dstWidth, int v_dstHeight, GScaleType v_scaleType) {
        if (v_scaleType == GScaleType.TYPE_FIT_XY) {
            return;
        }
        float vTextureRatio = (float) v_srcWidth / v_srcHeight;
        float vRenderRatio = (float) v_dstWidth / v_dstHeight;
        if(v_scaleType == GScaleType.TYPE_CENTER) {
            // CENTER scales u by srcWidth/dstWidth and v by srcHeight/dstHeight independently,
            // ignoring the ratios computed above.
            float factorX = (float) v_srcWidth / v_dstWidth;
            float factorY = (float) v_srcHeight / v_dstHeight;
            v_textureCoords[0] *= factorX;
            v_textureCoords[2] *= factorX;
            v_textureCoords[4] *= factorX;
            v_textureCoords[6] *= factorX;
            v_textureCoords[1] *= factorY;
            v_textureCoords[3] *= factorY;
            v_textureCoords[5] *= factorY;
            v_textureCoords[7] *= factorY;
        } else if (v_scaleType == GScaleType.TYPE_CENTER_CROP) {
            if (vTextureRatio < vRenderRatio) {
                float factor = vRenderRatio / vTextureRatio;
                v_textureCoords[1] *= factor;
                v_textureCoords[3] *= factor;
                v_textureCoords[5] *= factor;
                v_textureCoords[7] *= factor;
            } else {
                float factor = vTextureRatio / vRenderRatio;
                v_textureCoords[0] *= factor;
                v_textureCoords[2] *= factor;
                v_textureCoords[4] *= factor;
                v_textureCoords[6] *= factor;
            }
        } else if (v_scaleType == GScaleType.TYPE_CENTER_INSIDE) {
            if (vTextureRatio < vRenderRatio) {
                float factor = vTextureRatio / vRenderRatio;
                v_textureCoords[0] *= factor;
                v_textureCoords[2] *= factor;
                v_textureCoords[4] *= factor;
                v_textureCoords[6] *= factor;
            } else {
                float factor = vRenderRatio / vTextureRatio;
                v_textureCoords[1] *= factor;
                v_textureCoords[3] *= factor;
                v_textureCoords[5] *= factor;
                v_textureCoords[7] *= factor;
            }
        }
    }

    /**
     * Matrix.scaleM treats the array as a column-major 4x4 matrix at offset 0, multiplying its
     * first column by scaleX and second by scaleY, so it needs at least twelve entries; the same
     * array is returned, unchanged when neither flag is set.
     */
    public static float[] applyFlip(float[] v_textureCoords, boolean v_flipH, boolean v_flipV) {
        if (v_flipH || v_flipV) {
            float scaleX = v_flipH ? -1 : 1;
            float scaleY = v_flipV ? -1 : 1;
            Matrix.scaleM(v_textureCoords, 0, scaleX, scaleY, 1.0f);
        }
        return v_textureCoords;
    }

}
