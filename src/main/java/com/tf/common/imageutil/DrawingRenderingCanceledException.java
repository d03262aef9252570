/*
 * An unchecked exception with a fixed message, so it can pass up through drawing methods that
 * declare no exceptions.
 */
package com.tf.common.imageutil;

/**
 * Thrown when the drawing of a picture was called off (see InterruptChecker).
 */
public class DrawingRenderingCanceledException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DrawingRenderingCanceledException() {
        super("rendering canceled");
    }
}
