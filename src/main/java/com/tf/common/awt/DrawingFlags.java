/*
 * Supplies the default drawing flag bits, which are always zero.
 */
package com.tf.common.awt;

/**
 * Flags that choose faster drawing at some cost in quality; none by default.
 */
public final class DrawingFlags {

    private DrawingFlags() {
    }

    public static int getDefaultFlags() {
        return 0;
    }
}
