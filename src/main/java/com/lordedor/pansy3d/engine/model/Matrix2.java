/*
 * Stores position, scale and an accumulated rotation separately and multiplies them only when
 * getWorldMatrix asks. It reuses one 32-float temp whose two halves hold the inputs and the
 * result. An attached common.Matrix2 is kept by reference and multiplied in at the right-hand end.
 */
package com.lordedor.pansy3d.engine.model;

/**
 * Placement of a piece of a transition: a position, turns about the X and Y axes and a scale.
 * loadIdentity clears all three. The world matrix is position x turns x scale, times a matrix
 * attached to it (applied to the vertices first).
 */
public final class Matrix2 {
    float positionX;
    float positionY;
    float positionZ;
    float scaleX = 1.0f;
    float scaleY = 1.0f;
    float scaleZ = 1.0f;
    /**
     * Set to identity by loadIdentity in the constructor; only rotate changes it after that.
     */
    final float[] rotation = new float[16];
    /**
     * Null unless attach was called; loadIdentity leaves it in place.
     */
    com.lordedor.pansy3d.engine.common.Matrix2 attached;
    private final float[] temp = new float[32];

    public Matrix2() {
        loadIdentity();
    }

    public final void loadIdentity() {
        positionX = positionY = positionZ = 0.0f;
        scaleX = scaleY = scaleZ = 1.0f;
        android.opengl.Matrix.setIdentityM(rotation, 0);
    }

    public final void setPosition(float x, float y, float z) {
        positionX = x;
        positionY = y;
        positionZ = z;
    }

    public final void setPositionX(float x) {
        positionX = x;
    }

    public final void setPositionY(float y) {
        positionY = y;
    }

    public final void setScale(float x, float y, float z) {
        scaleX = x;
        scaleY = y;
        scaleZ = z;
    }

    public final void rotateX(float angle) {
        rotate(angle, 1.0f, 0.0f, 0.0f);
    }

    public final void rotateY(float angle) {
        rotate(angle, 0.0f, 1.0f, 0.0f);
    }

    private void rotate(float angle, float x, float y, float z) {
        android.opengl.Matrix.setRotateM(temp, 0, angle, x, y, z);
        // rotation x R lands in temp[16..31] while R is read from temp[0..15]. Each new turn sits
        // on the right, so it acts on the vertices before the earlier turns: rotateX(90) then
        // rotateY(90) gives Rx x Ry.
        com.lordedor.pansy3d.engine.common.Matrix2.multiply(rotation, temp, temp, 16);
        System.arraycopy(temp, 16, rotation, 0, 16);
    }

    /**
     * Keeps the matrix (not a copy): later changes to it move the piece.
     */
    public final void attach(com.lordedor.pansy3d.engine.common.Matrix2 child) {
        this.attached = child;
    }

    /**
     * Writes the world matrix into out (16 floats at offset 0).
     */
    public final void getWorldMatrix(float[] out) {
        // temp's first half starts as the translation alone, T.
        android.opengl.Matrix.setIdentityM(temp, 0);
        android.opengl.Matrix.translateM(temp, 0, positionX, positionY, positionZ);
        // T x rotation is written to the second half, beside T in the first.
        com.lordedor.pansy3d.engine.common.Matrix2.multiply(temp, rotation, temp, 16);
        // scaleM multiplies the second half in place on the right, giving T x R x S.
        android.opengl.Matrix.scaleM(temp, 16, scaleX, scaleY, scaleZ);
        if (attached == null) {
            System.arraycopy(temp, 16, out, 0, 16);
        } else {
            // The product moves to the first half because multiply needs its inputs kept apart
            // from its output; out then gets T x R x S x attached.
            System.arraycopy(temp, 16, temp, 0, 16);
            com.lordedor.pansy3d.engine.common.Matrix2.multiply(temp, attached.data, out, 0);
        }
    }
}
