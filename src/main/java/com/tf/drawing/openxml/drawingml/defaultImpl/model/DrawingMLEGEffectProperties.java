/*
 * Holds a shape's effect list or effect container in the untyped object field, which is null until
 * set.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import java.io.Serializable;

/**
 * The effects of a shape (EG_EffectProperties): an effect list or an effect container.
 */
public class DrawingMLEGEffectProperties implements Serializable {

    private static final long serialVersionUID = 1L;

    public Object object;
}
