package com.lordedor.pansy3d.engine.model;

import com.lordedor.pansy3d.engine.common.Matrix2;

/**
 * Placement of a model: a matrix of moves and turns, and a scale kept apart from it, so identity()
 * clears the moves of the last frame while the fitted scale stays. The world matrix applies the
 * scale first, then the matrix.
 */
public final class Transform {
    public final Matrix2 matrix = new Matrix2();
    float scaleX = 1.0f;
    float scaleY = 1.0f;
    float scaleZ = 1.0f;
    private final float[] scaleMatrix = new float[16];

    public final void identity() {
        matrix.setIdentity();
    }

    public final void setPosition(float x, float y, float z) {
        matrix.setIdentity();
        matrix.translate(x, y, z);
    }

    public final void translate(float x, float y, float z) {
        matrix.translate(x, y, z);
    }

    public final void rotate(float angle, float x, float y, float z) {
        matrix.rotate(angle, x, y, z);
    }

    public final void rotateX(float angle) {
        matrix.rotate(angle, 1.0f, 0.0f, 0.0f);
    }

    public final void rotateY(float angle) {
        matrix.rotate(angle, 0.0f, 1.0f, 0.0f);
    }

    public final void rotateZ(float angle) {
        matrix.rotate(angle, 0.0f, 0.0f, 1.0f);
    }

    /**
     * Sets the scale (it does not add to the last one).
     */
    public final void scale(float x, float y, float z) {
        scaleX = x;
        scaleY = y;
        scaleZ = z;
    }

    /**
     * Writes matrix * scale into out (16 floats at offset 0).
     */
    public final void getWorldMatrix(float[] out) {
        android.opengl.Matrix.setIdentityM(scaleMatrix, 0);
        scaleMatrix[0] = scaleX;
        scaleMatrix[5] = scaleY;
        scaleMatrix[10] = scaleZ;
        Matrix2.multiply(matrix.data, scaleMatrix, out, 0);
    }
}
