/*
 * Pairs two path arguments as a point, built from arguments, from plain integers, or from VML
 * parameter text parsed by VmlPath.parseParam; it is serialisable together with the shapes that
 * hold it.
 */
package com.tf.drawing.vml;

import com.tf.drawing.Argument;

import java.io.Serializable;

/**
 * A point whose coordinates are arguments (numbers, "@n" formulas, "#n" adjust values …).
 */
public class ArgumentPoint implements Serializable {

    private static final long serialVersionUID = 1L;

    public Argument x;
    public Argument y;

    public ArgumentPoint(Argument x, Argument y) {
        this.x = x;
        this.y = y;
    }

    public ArgumentPoint(int x, int y) {
        this(new Argument(x), new Argument(y));
    }

    public ArgumentPoint(String x, String y) {
        this(VmlPath.parseParam(x), VmlPath.parseParam(y));
    }

    @Override
    public String toString() {
        // The two coordinates in the form VML path text uses, joined by a comma with no space.
        return x + "," + y;
    }
}
