/*
 * Adds the theme name to the inherited styles; DrawingMLTheme reads both the name and the styles.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

/**
 * A theme part (a:theme): its name and styles.
 */
public class DrawingMLCTOfficeStyleSheet extends DrawingMLCTBaseStylesOverride {

    private static final long serialVersionUID = 1L;

    public String name;
}
