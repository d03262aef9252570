package com.tf.drawing.color.operations;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A 5×5 matrix over (red, green, blue, alpha, 1): rows 0–3 give the new channels, column 4 adds
 * a constant.
 */
public class ColorMatrix implements Serializable {

    private static final long serialVersionUID = 1L;

    private final float[][] m = new float[5][5];

    public final void setIdentity() {
        for (int r = 0; r < 5; r++) {
            Arrays.fill(m[r], 0);
            m[r][r] = 1;
        }
    }

    public final void setElement(int row, int col, float v) {
        m[row][col] = v;
    }

    /**
     * @return a new matrix with the same entries
     */
    public final ColorMatrix copy() {
        ColorMatrix out = new ColorMatrix();
        for (int r = 0; r < 5; r++) {
            System.arraycopy(m[r], 0, out.m[r], 0, 5);
        }
        return out;
    }

    /**
     * @return a new value, this matrix times (red, green, blue, alpha, 1)
     */
    public final ColorValue transform(ColorValue c) {
        float[] in = { c.red, c.green, c.blue, c.alpha, 1 };
        float[] out = new float[4];
        for (int r = 0; r < 4; r++) {
            float sum = 0;
            for (int k = 0; k < 5; k++) {
                sum += m[r][k] * in[k];
            }
            out[r] = sum;
        }
        return new ColorValue(out[0], out[1], out[2], out[3]);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ColorMatrix && Arrays.deepEquals(m, ((ColorMatrix) o).m);
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(m);
    }
}
