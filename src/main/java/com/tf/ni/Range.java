/*
 * Three public fields that the engine writes in place of a return value.
 */
package com.tf.ni;

/**
 * A range of the document's story that the engine fills (start and end offsets).
 */
public class Range {
    public int mStart;
    public int mEnd;
    public boolean mValid;
}
