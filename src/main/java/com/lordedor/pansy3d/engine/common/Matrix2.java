/*
 * Holds one transform in data and grows it by pre-multiplying each new step, so no call allocates.
 * The step is built in the first half of the 32-float temp, and the product lands in its second
 * half before being copied back. The static multiply is the shared product routine that Transform,
 * model.Matrix2 and ShaderProgram also use.
 */
package com.lordedor.pansy3d.engine.common;

import android.opengl.Matrix;

/**
 * A 4x4 column-major matrix in the layout GLES20 takes. translate, rotate and scale apply after what
 * the matrix already does, so a vertex goes through them in the order they are called (scale, move
 * out, turn, move back turns a panel about a pivot).
 */
public final class Matrix2 {
    /**
     * Starts as identity. It is public so other classes read and multiply it in place, as
     * ShaderProgram and Transform do.
     */
    public final float[] data = new float[16];
    /**
     * Scratch space: 0..15 holds the step matrix and 16..31 the product, so multiply never reads a
     * cell it has already written.
     */
    private final float[] temp = new float[32];

    public Matrix2() {
        setIdentity();
    }

    public final void setIdentity() {
        Matrix.setIdentityM(data, 0);
    }

    public final void reset() {
        setIdentity();
    }

    public final void set(Matrix2 other) {
        System.arraycopy(other.data, 0, data, 0, 16);
    }

    public final void translate(float x, float y, float z) {
        // translateM multiplies in place, so temp must first be reset to identity or it would
        // carry a leftover rotation.
        Matrix.setIdentityM(temp, 0);
        Matrix.translateM(temp, 0, x, y, z);
        apply(temp);
    }

    /**
     * Rotates by angle degrees about the axis (x, y, z).
     */
    public final void rotate(float angle, float x, float y, float z) {
        // setRotateM overwrites all 16 values, so no identity reset is needed here.
        Matrix.setRotateM(temp, 0, angle, x, y, z);
        apply(temp);
    }

    public final void scale(float x, float y, float z) {
        Matrix.setIdentityM(temp, 0);
        Matrix.scaleM(temp, 0, x, y, z);
        apply(temp);
    }

    public final void setScale(float x, float y, float z) {
        scale(x, y, z);
    }

    /**
     * this = m * this, m being 16 column-major values at the start of the array.
     */
    private void apply(float[] m) {
        // Every caller passes temp as m, so this reads temp[0..15] and writes temp[16..31]; the
        // halves never overlap.
        multiply(m, data, temp, 16);
        // The new step acts after the old ones: with data = T(1,0,0), a later rotate(90,0,0,1)
        // sends the origin to (1,0,0) and then on to (0,1,0).
        System.arraycopy(temp, 16, data, 0, 16);
    }

    /**
     * out = a * b (column-major), written at out[offset..offset+15]; out must not be a or b.
     */
    public static void multiply(float[] a, float[] b, float[] out, int offset) {
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                float sum = 0.0f;
                for (int k = 0; k < 4; k++) {
                    // a[k*4+row] is a's element (row, k) and b[col*4+k] is b's element (k, col) in
                    // column-major order, so each cell is that row dotted with that column.
                    sum += a[k * 4 + row] * b[col * 4 + k];
                }
                out[offset + col * 4 + row] = sum;
            }
        }
    }

    /**
     * Transforms the point (x, y, z, 1) and writes x, y, z, w into out.
     */
    public final void transformPoint(float x, float y, float z, float[] out) {
        // out needs at least 4 floats. When only translate, rotate and scale built the matrix, w
        // comes out 1; for example, after translate(1, 2, 3) the origin gives (1, 2, 3, 1).
        for (int row = 0; row < 4; row++) {
            out[row] = data[row] * x + data[4 + row] * y + data[8 + row] * z + data[12 + row];
        }
    }
}
