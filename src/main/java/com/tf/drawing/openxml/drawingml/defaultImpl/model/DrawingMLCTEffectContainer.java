/*
 * An effect list that also records how its effects combine; it adds only the type text to the
 * inherited list.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

/**
 * An effect container (a:effectDag): effects combined as a tree, kept as a list of its effects.
 */
public class DrawingMLCTEffectContainer extends DrawingMLCTEffectList {

    private static final long serialVersionUID = 1L;

    /** "sib" or "tree" */
    public String type;
}
