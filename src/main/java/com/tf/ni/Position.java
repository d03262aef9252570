/*
 * Two float coordinates that the engine writes and reads.
 */
package com.tf.ni;

/**
 * A position in the document's layout, as the engine reports and takes it.
 */
public class Position {
    public float x;
    public float y;
}
