/*
 * Collects a colour's transforms into two GroupColorOperation lists, one for the colour and one
 * for its alpha, appending each transform as it arrives.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.im.picture.context;

import com.tf.drawing.color.operations.GroupColorOperation;
import com.tf.drawing.color.operations.IColorOperation;

/**
 * The colour transforms of a picture's colour, split into those of the colour and those of its
 * alpha, each kept in document order.
 */
public class ColorTransformContext {

    /**
     * These fields are final, so callers add to the two groups but never replace them.
     */
    public final GroupColorOperation colorOperations = new GroupColorOperation();
    public final GroupColorOperation alphaOperations = new GroupColorOperation();

    public final void addColorOperation(IColorOperation op) {
        colorOperations.addOperation(op);
    }

    public final void addAlphaOperation(IColorOperation op) {
        alphaOperations.addOperation(op);
    }
}
