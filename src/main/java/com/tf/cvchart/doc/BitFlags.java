/*
 * Static helpers for chart records: reading and writing masked bits of a 16-bit flags value, and
 * turning series values into primitive double arrays without changing the input.
 */
package com.tf.cvchart.doc;

import java.util.Arrays;
import java.util.List;

/**
 * Bit and array helpers of the chart records and controllers.
 */
public final class BitFlags {

    private BitFlags() {
    }

    /** The bit of flags under mask (shift is the mask's bit position). */
    public static boolean getFlag(short flags, short mask, int shift) {
        // Any set bit under the mask gives true, e.g. mask 0x0030 with shift 4 is true when either
        // bit is set.
        return ((flags & mask) >> shift) != 0;
    }

    /** flags with the bits of mask set or cleared. */
    public static short setFlag(short flags, short mask, boolean value) {
        return (short) (value ? (flags | mask) : (flags & ~mask));
    }

    /** The text colour that a text carries (ARGB). */
    public static int textColor(int color) {
        return color;
    }

    /** The shadow colour that a text carries (ARGB, 0 for no shadow). */
    public static int shadowColor(int shadowColor) {
        return shadowColor;
    }

    public static double[] sortedCopy(double[] values) {
        // The input stays as it was; NaN values sort to the end of the copy.
        double[] copy = values.clone();
        Arrays.sort(copy);
        return copy;
    }

    public static double[] toDoubleArray(List<? extends Number> values) {
        double[] out = new double[values.size()];
        for (int i = 0; i < out.length; i++) {
            Number n = values.get(i);
            // null entries become NaN, so a gap keeps its position in the array.
            out[i] = n == null ? Double.NaN : n.doubleValue();
        }
        return out;
    }
}
