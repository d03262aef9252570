/*
 * Keeps position and scale in fields and the moves and turns in a common.Matrix2, combining them
 * only in getWorldMatrix, with preallocated scratch arrays so no frame allocates. translate and
 * rotate here multiply on the right of matrix, unlike matrix.translate and matrix.rotate, which
 * multiply on the left; the two orders give different placements.
 */
package com.lordedor.pansy3d.engine.model;

import com.lordedor.pansy3d.engine.common.Matrix2;

/**
 * Placement of a model: a position, a matrix of moves and turns, and a scale, kept apart so that
 * identity() clears the turns of the last frame while the position and the fitted scale stay. A
 * matrix attached to it (a panel's own moves) is applied to the vertices first. The world matrix is
 * position x moves x scale x attached; moves multiply on the right, as in GL.
 */
public final class Transform {
    /**
     * Public, so callers can change it directly as well; identity() resets only this.
     */
    public final Matrix2 matrix = new Matrix2();
    float positionX;
    float positionY;
    float positionZ;
    float scaleX = 1.0f;
    float scaleY = 1.0f;
    float scaleZ = 1.0f;
    Matrix2 attached;
    private final float[] temp = new float[32];
    private final float[] position = new float[16];
    private final float[] placed = new float[16];

    public final void identity() {
        matrix.setIdentity();
    }

    public final void setPosition(float x, float y, float z) {
        positionX = x;
        positionY = y;
        positionZ = z;
    }

    public final void translate(float x, float y, float z) {
        // translateM multiplies in place on the right, so the move follows earlier turns. After
        // rotateY(90), translate(0,0,1) sends the origin to (1,0,0).
        android.opengl.Matrix.translateM(matrix.data, 0, x, y, z);
    }

    public final void rotate(float angle, float x, float y, float z) {
        android.opengl.Matrix.setRotateM(temp, 0, angle, x, y, z);
        // matrix x R goes to temp[16..31] while R sits in temp[0..15], and is then copied back, so
        // each turn also comes on the right.
        Matrix2.multiply(matrix.data, temp, temp, 16);
        System.arraycopy(temp, 16, matrix.data, 0, 16);
    }

    public final void rotateX(float angle) {
        rotate(angle, 1.0f, 0.0f, 0.0f);
    }

    public final void rotateY(float angle) {
        rotate(angle, 0.0f, 1.0f, 0.0f);
    }

    public final void rotateZ(float angle) {
        rotate(angle, 0.0f, 0.0f, 1.0f);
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
     * Keeps the matrix (not a copy): later changes to it move the model.
     */
    public final void attach(Matrix2 child) {
        this.attached = child;
    }

    /**
     * Writes the world matrix into out (16 floats at offset 0).
     */
    public final void getWorldMatrix(float[] out) {
        android.opengl.Matrix.setIdentityM(position, 0);
        android.opengl.Matrix.translateM(position, 0, positionX, positionY, positionZ);
        // placed = T x matrix; position holds only the translation, rebuilt each call from the
        // three fields.
        Matrix2.multiply(position, matrix.data, placed, 0);
        // The scale sits on the right of the placement, so it stretches the model along its own
        // axes before the moves and turns.
        android.opengl.Matrix.scaleM(placed, 0, scaleX, scaleY, scaleZ);
        if (attached == null) {
            System.arraycopy(placed, 0, out, 0, 16);
        } else {
            // placed x attached, read fresh on every call, so the attached matrix's current values
            // always count.
            Matrix2.multiply(placed, attached.data, out, 0);
        }
    }
}
