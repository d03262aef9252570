/*
 * Defines one command of a parsed VML path: a type that indexes COMMAND_NAMES, the command's
 * arguments, and the step that draws it. VmlPath parses text into these segments and replays them
 * in order through appendToPath, one sub-path at a time.
 */
package com.tf.drawing.vml;

import com.tf.drawing.Argument;
import com.tf.drawing.AutoShape;

import java.awt.Rectangle;
import java.awt.geom.GeneralPath;

/**
 * One command of a VML path with its arguments.
 */
public interface PathSegment {

    /**
     * The VML command of each type, by type: moveto, lineto, curveto, close, end, rmoveto,
     * rlineto, rcurveto, nofill, nostroke, angleellipseto, angleellipse, arcto, arc,
     * clockwisearcto, clockwisearc, ellipticalquadrantx, ellipticalquadranty, quadraticbezier.
     */
    public static final String[] COMMAND_NAMES = { "m", "l", "c", "x", "e", "t", "r", "v", "nf", "ns",
        "ae", "al", "at", "ar", "wa", "wr", "qx", "qy", "qb" };

    /**
     * Prefixes some commands may carry; the segment's prefix indexes this.
     */
    public static final String[] PREFIX_NAMES = { "h" };

    /**
     * The arguments in the order they were written; the array is empty for a command written with
     * none, such as x or e.
     */
    public Argument[] getParams();

    /**
     * An index into COMMAND_NAMES; VmlPath tests the values for m, e, nf and ns directly.
     */
    public int getType();

    /**
     * The type must stay a valid index into COMMAND_NAMES, because VmlPath's tests depend on those
     * positions.
     */
    public void setType(int type);

    /**
     * Appends this command to the path, in the shape's coordinate space.
     *
     * @param bounds the shape's rectangle, which size-dependent arguments read
     */
    public void appendToPath(GeneralPath path, AutoShape shape, Rectangle bounds);
}
