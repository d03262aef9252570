/*
 * Marks a close step; it has no fields, so its type alone is the command.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import java.io.Serializable;

/**
 * a:close of a path.
 */
public class DrawingMLCTPath2DClose implements Serializable {

    private static final long serialVersionUID = 1L;
}
