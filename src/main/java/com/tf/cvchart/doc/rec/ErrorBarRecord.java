package com.tf.cvchart.doc.rec;

import com.tf.drawing.IShape;

/**
 * A fill effect (BIFF GelFrame, 0x1066): gradient, texture or picture fill, read as an Escher
 * property block into a shape whose fill the renderer paints.
 */
public class ErrorBarRecord extends ChartRecord {

    /** The shape that carries the fill. */
    public IShape shape;
}
