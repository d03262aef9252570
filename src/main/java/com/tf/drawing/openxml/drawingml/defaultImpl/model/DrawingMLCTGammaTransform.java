/*
 * Marks a gamma colour transform; with no fields, its type alone carries meaning.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import java.io.Serializable;

/**
 * A colour transform without a value (a:gamma).
 */
public class DrawingMLCTGammaTransform implements Serializable {

    private static final long serialVersionUID = 1L;
}
