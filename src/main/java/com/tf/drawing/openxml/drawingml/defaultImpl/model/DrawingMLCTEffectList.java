/*
 * Keeps effects as named objects in a list that is created with the object and only ever added to,
 * never replaced.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An effect list (a:effectLst): its effects, by tag name, in document order.
 */
public class DrawingMLCTEffectList implements Serializable {

    private static final long serialVersionUID = 1L;

    public final List<DrawingMLNamedObject> effects = new ArrayList<DrawingMLNamedObject>();
}
