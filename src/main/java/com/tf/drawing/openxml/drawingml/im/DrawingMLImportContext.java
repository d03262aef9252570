/*
 * Carries through an import the kind of part being read and an opaque context object from the
 * document importer; both are fixed at construction.
 */
package com.tf.drawing.openxml.drawingml.im;

/**
 * What a DrawingML import is reading (a theme, a picture's effects …) and the importer of the
 * document it reads for.
 */
public class DrawingMLImportContext {

    /**
     * The kinds of part an import can be reading.
     */
    public enum Type {
        THEME, SHAPE, PICTURE, CHART
    }

    public final Type type;

    /** the document importer's own context */
    public final Object filterContext;

    public DrawingMLImportContext(Type type, Object filterContext) {
        this.type = type;
        this.filterContext = filterContext;
    }
}
