/*
 * Holds the four edges of a text rectangle, each parsed from text by FormulaArgument when it is
 * built. PresetGeometry.parse builds one from a statement such as "rect il it ir ib".
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import com.tf.drawing.openxml.drawingml.defaultImpl.FormulaArgument;

import java.io.Serializable;

/**
 * The text rectangle of a geometry (a:rect): its edges, numbers or guide names.
 */
public class DrawingMLCTGeomRect implements Serializable {

    private static final long serialVersionUID = 1L;

    public FormulaArgument l;
    public FormulaArgument t;
    public FormulaArgument r;
    public FormulaArgument b;

    public DrawingMLCTGeomRect(String l, String t, String r, String b) {
        this.l = FormulaArgument.parse(l);
        this.t = FormulaArgument.parse(t);
        this.r = FormulaArgument.parse(r);
        this.b = FormulaArgument.parse(b);
    }
}
