/*
 * Pairs a tag name with the object read for it; EffectListHandler stores each effect this way,
 * with the effect's attribute map as the object.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import java.io.Serializable;

/**
 * An element of a choice group kept with its tag name.
 */
public class DrawingMLNamedObject implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String name;
    public final Object object;

    public DrawingMLNamedObject(String name, Object object) {
        this.name = name;
        this.object = object;
    }
}
