/*
 * Parses a VML list of text-box rectangles into groups of four arguments and evaluates the first
 * one against a shape to give the pixel rectangle its text is laid out in. Parsing happens once,
 * in the constructor. Evaluation runs on every getTextRect call and reads the shape's coordinate
 * space and adjust values. It falls back to the whole bounds whenever the rectangle is missing,
 * empty, inverted or fails to evaluate.
 */
package com.tf.drawing.vml;

import com.tf.drawing.Argument;
import com.tf.drawing.CoordinateSpace;
import com.tf.drawing.IShape;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Where a shape's text goes (VML "textboxrect"): one or more rectangles of arguments, the first
 * of which is used, in the shape's coordinate space.
 */
public class TextBoxRect implements Serializable {

    private static final long serialVersionUID = 1L;

    /** the whole shape */
    public static final TextBoxRect DEFAULT = new TextBoxRect("0,0,21600,21600");

    /**
     * Null only after the no-argument constructor; getTextRect treats null and empty the same way.
     */
    public TextBoxBounds[] textBoxBounds;

    /**
     * Leaves textBoxBounds null, so getTextRect returns the whole bounds until the field is set.
     */
    public TextBoxRect() {
    }

    /**
     * @param str rectangles "l,t,r,b" separated by ";", such as "@1,@1,@2,@3"
     */
    public TextBoxRect(String str) {
        ArrayList<TextBoxBounds> list = new ArrayList<TextBoxBounds>();
        // The tokenizer skips empty tokens between semicolons, so ";;" adds nothing.
        StringTokenizer rects = new StringTokenizer(str, ";");
        while (rects.hasMoreTokens()) {
            // The -1 limit keeps trailing empty fields: "1,2,3," gives four fields, and the empty
            // last one is parsed as 0.
            String[] edges = rects.nextToken().split(",", -1);
            // A rectangle with fewer than four edges is dropped without notice; fields after the
            // fourth are ignored.
            if (edges.length < 4) {
                continue;
            }
            list.add(new TextBoxBounds(VmlPath.parseParam(edges[0]), VmlPath.parseParam(edges[1]),
                VmlPath.parseParam(edges[2]), VmlPath.parseParam(edges[3])));
        }
        // An empty or entirely malformed string leaves a zero-length array, not null.
        textBoxBounds = list.toArray(new TextBoxBounds[list.size()]);
    }

    /**
     * @param bounds the shape's bounds
     * @param rotated whether the shape is turned; the rectangle is taken in the unturned shape
     *        either way
     * @return where the shape's text goes within the bounds: the first text rectangle, or the
     *         whole bounds where there is none or it does not evaluate
     */
    public Rectangle getTextRect(IShape shape, Rectangle bounds, boolean rotated) {
        if (textBoxBounds == null || textBoxBounds.length == 0) {
            return new Rectangle(bounds);
        }
        // Later rectangles are kept but never read here.
        TextBoxBounds b = textBoxBounds[0];
        // Arguments are evaluated against a rectangle at the origin with the shape's size; the
        // coordinate space then places them at bounds.x and bounds.y.
        Rectangle hint = new Rectangle(0, 0, bounds.width, bounds.height);
        // A null space makes the first transform call throw, and the catch below turns that into
        // the whole bounds.
        CoordinateSpace space = shape.getCoordinateSpace();
        try {
            // The boolean tells getValue whether the argument is horizontal (true) or vertical
            // (false).
            double l = space.transformX(b.left.getValue(shape, true, hint), bounds.x, bounds.width);
            double t = space.transformY(b.top.getValue(shape, false, hint), bounds.y, bounds.height);
            double r = space.transformX(b.right.getValue(shape, true, hint), bounds.x, bounds.width);
            double btm = space.transformY(b.bottom.getValue(shape, false, hint), bounds.y, bounds.height);
            // A zero-size or inverted result, such as left 50 and right 20, is rejected and the
            // whole bounds are used instead.
            if (r > l && btm > t) {
                // Width and height are rounded from the unrounded difference, so l=10.4 and r=20.6
                // give x 10 and width 10 (the rounding of 10.2).
                return new Rectangle((int) Math.round(l), (int) Math.round(t), (int) Math.round(r - l), (int) Math.round(btm - t));
            }
        } catch (RuntimeException e) {
            // a text rectangle that does not evaluate leaves the whole shape
        }
        // Returns a new rectangle each time, so callers may change the result without touching
        // bounds.
        return new Rectangle(bounds);
    }

    /**
     * One text rectangle: left, top, right and bottom.
     */
    public static class TextBoxBounds implements Serializable {

        private static final long serialVersionUID = 1L;

        public Argument left;
        public Argument top;
        public Argument right;
        public Argument bottom;

        public TextBoxBounds(Argument left, Argument top, Argument right, Argument bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }
}
