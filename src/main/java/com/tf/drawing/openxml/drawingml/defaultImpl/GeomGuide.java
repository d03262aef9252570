/*
 * Pairs a guide name with its parsed formula; parse builds one from the a:gd attribute texts and
 * gives null whenever DrawingMLFormula.parse does.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl;

import java.io.Serializable;

/**
 * A named guide of a geometry (a:gd): its name and formula.
 */
public class GeomGuide implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public DrawingMLFormula formula;

    public GeomGuide(String name, DrawingMLFormula formula) {
        this.name = name;
        this.formula = formula;
    }

    /**
     * @return the guide of a name and formula text, or null when the formula is not understood
     */
    public static GeomGuide parse(String name, String fmla) {
        DrawingMLFormula f = DrawingMLFormula.parse(fmla);
        // The name is kept as given; only the formula decides whether a guide is made.
        return f == null ? null : new GeomGuide(name, f);
    }
}
