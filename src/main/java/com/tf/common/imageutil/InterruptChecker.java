/*
 * Lets a picture decoder ask whether it should stop, since its result is no longer wanted.
 */
package com.tf.common.imageutil;

/**
 * Tells a picture decoder that its result is no longer wanted.
 */
public interface InterruptChecker {
    boolean isInterrupted();
}
