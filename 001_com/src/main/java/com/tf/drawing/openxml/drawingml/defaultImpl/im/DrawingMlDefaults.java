package com.tf.drawing.openxml.drawingml.defaultImpl.im;

import com.tf.drawing.IShape;

import java.io.Serializable;

/**
 * The object defaults of a DrawingML theme (a:objectDefaults): the properties a new shape, line
 * or text box starts with.
 */
public class DrawingMlDefaults implements Serializable {

    private static final long serialVersionUID = 1L;

    /** a:spDef */
    public IShape shapeDefaults;
    /** a:lnDef */
    public IShape lineDefaults;
    /** a:txDef */
    public IShape textDefaults;

    public final IShape getShapeDefaults() {
        return shapeDefaults;
    }

    public final IShape getLineDefaults() {
        return lineDefaults;
    }

    public final IShape getTextDefaults() {
        return textDefaults;
    }
}
