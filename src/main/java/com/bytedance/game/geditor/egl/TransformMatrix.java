/*
 * Keeps three 4x4 column-major matrices for the vertex shader: a projection that setMatrix
 * replaces, a fixed camera, and a model matrix. scale, rotate and translate post-multiply the
 * model matrix in call order, and reset clears it. getMatrix combines the three on every call.
 */
package com.bytedance.game.geditor.egl;

import android.opengl.Matrix;

/**
 * A vertex matrix made of a projection (the orthographic ones of GlGeometry, near 1 and far 3), a
 * camera on the z axis at 2 looking at the origin, so the quad at z = 0 lies between the planes,
 * and a model part that scale, rotate and translate build up.
 */
public class TransformMatrix {
    private final float[] projection = new float[16];
    private final float[] view = new float[16];
    private final float[] model = new float[16];
    private final float[] result = new float[16];

    public TransformMatrix() {
        // The default projection is the unit square, with x and y running from -1 to 1.
        Matrix.orthoM(projection, 0, -1, 1, -1, 1, 1, 3);
        Matrix.setLookAtM(view, 0, 0, 0, 2, 0, 0, 0, 0, 1, 0);
        Matrix.setIdentityM(model, 0);
    }

    /**
     * Sets the projection part.
     */
    public void setMatrix(float[] matrix) {
        // Copies the first 16 values, so later changes to matrix don't reach this object; an array
        // shorter than 16 throws.
        System.arraycopy(matrix, 0, projection, 0, 16);
    }

    /**
     * projection x camera x model, in a new array.
     */
    public float[] getMatrix() {
        float[] projectionView = new float[16];
        Matrix.multiplyMM(projectionView, 0, projection, 0, view, 0);
        // The model matrix is rightmost, so it acts on vertices first; within it, the transform
        // called last is applied to vertices first.
        Matrix.multiplyMM(result, 0, projectionView, 0, model, 0);
        // result is reused between calls, so each caller gets its own copy.
        return result.clone();
    }

    /**
     * Clears the model part; the projection stays.
     */
    public void reset() {
        Matrix.setIdentityM(model, 0);
    }

    public void scale(float x, float y, float z) {
        Matrix.scaleM(model, 0, x, y, z);
    }

    /**
     * Turns by angle degrees (counter-clockwise) about the z axis through the point (x, y).
     */
    public void rotate(float angle, float x, float y) {
        // Moves the pivot to the origin, turns, and moves back, reading right to left; e.g.
        // rotate(90, 1, 0) takes (2, 0) to (1, 1).
        Matrix.translateM(model, 0, x, y, 0);
        Matrix.rotateM(model, 0, angle, 0, 0, 1);
        Matrix.translateM(model, 0, -x, -y, 0);
    }

    public void translate(float x, float y, float z) {
        Matrix.translateM(model, 0, x, y, z);
    }
}
