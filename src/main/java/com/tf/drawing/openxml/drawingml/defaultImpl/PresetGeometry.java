/*
 * Keeps a table of preset shape outlines written in a small text notation, and turns one of them
 * into a shape's drawing properties. The static block fills the table once through define. apply
 * looks a preset up and has parse read it into a Geometry of adjust values, guides, paths and a
 * text rectangle. It passes those to PresetGeometryBuilder and stores the builder's results on the
 * shape. parse always lists the edge and centre guides first, so every definition may name them in
 * points.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl;

import com.tf.drawing.AutoShape;
import com.tf.drawing.CoordinateSpace;
import com.tf.drawing.IShape;
import com.tf.drawing.openxml.drawingml.defaultImpl.image.picture.PresetGeometryBuilder;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTAdjPoint2D;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTGeomRect;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTPath2D;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTPath2DArcTo;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTPath2DClose;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTPath2DCubicBezierTo;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTPath2DLineTo;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTPath2DMoveTo;
import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTPath2DQuadBezierTo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The preset geometries of DrawingML (a:prstGeom prst) as guide formulas and paths, and their
 * application to a shape through {@link PresetGeometryBuilder}.
 * <p>
 * A definition is a list of statements separated by ";": "av name value" (an adjust value),
 * "gd name formula" (a guide), "path [nofill] [nostroke]" (a new path), "M x y", "L x y",
 * "A wR hR stAng swAng", "C x1 y1 x2 y2 x y", "Q x1 y1 x y", "Z" (its commands), and
 * "rect l t r b" (the text rectangle). Guides may use w, h, l, t, r, b, hc, vc and ss.
 */
public final class PresetGeometry {

    /**
     * Shared start of the arrow definitions; it ends in "; " so the next statement follows
     * straight on. a1 is adj1 pinned to 0..100000, so a shaft half-thickness of h * a1 / 200000
     * never passes h / 2.
     */
    private static final String ARROW_GUIDES = "av adj1 50000; av adj2 50000; gd a1 pin 0 adj1 100000; ";

    private static final HashMap<String, String> DEFINITIONS = new HashMap<String, String>();

    static {
        define("rect", "path; M l t; L r t; L r b; L l b; Z; rect l t r b");
        // Each arc sweeps 5400000, a quarter turn in DrawingML's 60000ths of a degree. Starting
        // from the left middle at 180, 270, 0 and 90 degrees, the four arcs trace the whole
        // ellipse.
        define("ellipse", "gd wd2 */ w 1 2; gd hd2 */ h 1 2; gd il */ w 14645 100000; gd it */ h 14645 100000;"
            + " gd ir +- r 0 il; gd ib +- b 0 it;"
            + " path; M l vc; A wd2 hd2 10800000 5400000; A wd2 hd2 16200000 5400000; A wd2 hd2 0 5400000;"
            + " A wd2 hd2 5400000 5400000; Z; rect il it ir ib");
        // The corner radius comes from adj as a share of the shorter side: for a 600 by 400 shape,
        // x1 = 400 * 16667 / 100000, about 67. pin caps a at 50000, so the radius is at most half
        // the shorter side.
        define("roundRect", "av adj 16667; gd a pin 0 adj 50000; gd x1 */ ss a 100000; gd x2 +- r 0 x1;"
            + " gd y2 +- b 0 x1; gd il */ x1 29289 100000; gd ir +- r 0 il; gd ib +- b 0 il;"
            + " path; M l x1; A x1 x1 10800000 5400000; L x2 t; A x1 x1 16200000 5400000; L r y2;"
            + " A x1 x1 0 5400000; L x1 b; A x1 x1 5400000 5400000; Z; rect il il ir ib");
        define("triangle", "av adj 50000; gd a pin 0 adj 100000; gd x1 */ w a 100000; gd x2 */ w a 200000;"
            + " gd x3 +/ x1 w 2; gd y1 */ h 1 2; path; M l b; L x1 t; L r b; Z; rect x2 y1 x3 b");
        define("rtTriangle", "gd il */ w 1 12; gd it */ h 7 12; gd ir */ w 7 12; gd ib */ h 11 12;"
            + " path; M l t; L r b; L l b; Z; rect il it ir ib");
        define("diamond", "gd il */ w 1 4; gd it */ h 1 4; gd ir */ w 3 4; gd ib */ h 3 4;"
            + " path; M l vc; L hc t; L r vc; L hc b; Z; rect il it ir ib");
        // maxAdj lets the slant x1 = ss * a / 100000 reach the full width. For a 2000 by 1000
        // shape, ss = 1000 and maxAdj = 200000, and the default 25000 gives x1 = 250.
        define("parallelogram", "av adj 25000; gd maxAdj */ 100000 w ss; gd a pin 0 adj maxAdj;"
            + " gd x1 */ ss a 100000; gd x4 +- r 0 x1; gd x2 */ x1 1 2; gd x5 +- r 0 x2;"
            + " path; M l b; L x1 t; L r t; L x4 b; Z; rect x2 t x5 b");
        define("trapezoid", "av adj 25000; gd maxAdj */ 50000 w ss; gd a pin 0 adj maxAdj; gd x1 */ ss a 200000;"
            + " gd x2 */ ss a 100000; gd x3 +- r 0 x2; gd x4 +- r 0 x1;"
            + " path; M l b; L x2 t; L x3 t; L r b; Z; rect x1 t x4 b");
        define("pentagon", "gd y1 */ h 38197 100000; gd x1 */ w 19098 100000; gd x2 +- r 0 x1;"
            + " path; M hc t; L r y1; L x2 b; L x1 b; L l y1; Z; rect x1 y1 x2 b");
        define("hexagon", "av adj 25000; gd maxAdj */ 50000 w ss; gd a pin 0 adj maxAdj; gd x1 */ ss a 100000;"
            + " gd x2 +- r 0 x1; path; M l vc; L x1 t; L x2 t; L r vc; L x2 b; L x1 b; Z; rect x1 t x2 b");
        define("octagon", "av adj 29289; gd a pin 0 adj 50000; gd x1 */ ss a 100000; gd x2 +- r 0 x1;"
            + " gd y2 +- b 0 x1; gd il */ x1 1 2; gd ir +- r 0 il; gd ib +- b 0 il;"
            + " path; M l x1; L x1 t; L x2 t; L r x1; L r y2; L x2 b; L x1 b; L l y2; Z; rect il il ir ib");
        define("plus", "av adj 25000; gd a pin 0 adj 50000; gd x1 */ ss a 100000; gd x2 +- r 0 x1;"
            + " gd y2 +- b 0 x1; path; M l x1; L x1 x1; L x1 t; L x2 t; L x2 x1; L r x1; L r y2; L x2 y2;"
            + " L x2 b; L x1 b; L x1 y2; L l y2; Z; rect l x1 r y2");
        // Take a 1000 by 400 shape with both adjust values at 50000. maxAdj2 = 250000 and the head
        // length is dx1 = 400 * 50000 / 100000 = 200, so the head starts at x1 = 800. The shaft
        // half-thickness is dy1 = 400 * 50000 / 200000 = 100, so the shaft spans vc - 100 to vc +
        // 100.
        define("rightArrow", ARROW_GUIDES + "gd maxAdj2 */ 100000 w ss; gd a2 pin 0 adj2 maxAdj2;"
            + " gd dx1 */ ss a2 100000; gd x1 +- r 0 dx1; gd dy1 */ h a1 200000; gd y1 +- vc 0 dy1;"
            + " gd y2 +- vc dy1 0; path; M l y1; L x1 y1; L x1 t; L r vc; L x1 b; L x1 y2; L l y2; Z;"
            + " rect l y1 x1 y2");
        define("leftArrow", ARROW_GUIDES + "gd maxAdj2 */ 100000 w ss; gd a2 pin 0 adj2 maxAdj2;"
            + " gd dx1 */ ss a2 100000; gd x1 +- l dx1 0; gd dy1 */ h a1 200000; gd y1 +- vc 0 dy1;"
            + " gd y2 +- vc dy1 0; path; M l vc; L x1 t; L x1 y1; L r y1; L r y2; L x1 y2; L x1 b; Z;"
            + " rect x1 y1 r y2");
        define("upArrow", ARROW_GUIDES + "gd maxAdj2 */ 100000 h ss; gd a2 pin 0 adj2 maxAdj2;"
            + " gd dy1 */ ss a2 100000; gd y1 +- t dy1 0; gd dx1 */ w a1 200000; gd x1 +- hc 0 dx1;"
            + " gd x2 +- hc dx1 0; path; M l y1; L hc t; L r y1; L x2 y1; L x2 b; L x1 b; L x1 y1; Z;"
            + " rect x1 y1 x2 b");
        define("downArrow", ARROW_GUIDES + "gd maxAdj2 */ 100000 h ss; gd a2 pin 0 adj2 maxAdj2;"
            + " gd dy1 */ ss a2 100000; gd y1 +- b 0 dy1; gd dx1 */ w a1 200000; gd x1 +- hc 0 dx1;"
            + " gd x2 +- hc dx1 0; path; M x1 t; L x2 t; L x2 y1; L r y1; L hc b; L l y1; L x1 y1; Z;"
            + " rect x1 t x2 y1");
        define("leftRightArrow", ARROW_GUIDES + "gd maxAdj2 */ 50000 w ss; gd a2 pin 0 adj2 maxAdj2;"
            + " gd dx2 */ ss a2 100000; gd x1 +- l dx2 0; gd x2 +- r 0 dx2; gd dy */ h a1 200000;"
            + " gd y1 +- vc 0 dy; gd y2 +- vc dy 0; path; M l vc; L x1 t; L x1 y1; L x2 y1; L x2 t; L r vc;"
            + " L x2 b; L x2 y2; L x1 y2; L x1 b; Z; rect x1 y1 x2 y2");
        define("chevron", "av adj 50000; gd maxAdj */ 100000 w ss; gd a pin 0 adj maxAdj; gd x1 */ ss a 100000;"
            + " gd x2 +- r 0 x1; path; M l t; L x2 t; L r vc; L x2 b; L l b; L x1 vc; Z; rect x1 t x2 b");
        define("homePlate", "av adj 50000; gd maxAdj */ 100000 w ss; gd a pin 0 adj maxAdj; gd x1 */ ss a 100000;"
            + " gd x2 +- r 0 x1; path; M l t; L x2 t; L r vc; L x2 b; L l b; Z; rect l t x2 b");
        // Every point is a fixed fraction of w or h and there are no adjust values, so the star
        // only stretches with the shape.
        define("star5", "gd sx0 */ w 50000 100000; gd sy0 */ h 0 100000; gd sx1 */ w 61227 100000;"
            + " gd sy1 */ h 38195 100000; gd sx2 */ w 97553 100000; gd sy2 */ h 38197 100000;"
            + " gd sx3 */ w 68165 100000; gd sy3 */ h 61804 100000; gd sx4 */ w 79389 100000;"
            + " gd sy4 */ h 100000 100000; gd sx5 */ w 50000 100000; gd sy5 */ h 76395 100000;"
            + " gd sx6 */ w 20611 100000; gd sy6 */ h 100000 100000; gd sx7 */ w 31835 100000;"
            + " gd sy7 */ h 61804 100000; gd sx8 */ w 2447 100000; gd sy8 */ h 38197 100000;"
            + " gd sx9 */ w 38773 100000; gd sy9 */ h 38195 100000;"
            + " path; M sx0 sy0; L sx1 sy1; L sx2 sy2; L sx3 sy3; L sx4 sy4; L sx5 sy5; L sx6 sy6; L sx7 sy7;"
            + " L sx8 sy8; L sx9 sy9; Z; rect sx7 sy1 sx3 sy5");
        define("flowChartProcess", "path; M l t; L r t; L r b; L l b; Z; rect l t r b");
        define("flowChartDecision", "gd il */ w 1 4; gd it */ h 1 4; gd ir */ w 3 4; gd ib */ h 3 4;"
            + " path; M l vc; L hc t; L r vc; L hc b; Z; rect il it ir ib");
        // Each end is half an ellipse with radii x1 and hd2. The first arc starts at 270 degrees
        // (the top) and sweeps 180 down the right end. The second starts at 90 (the bottom) and
        // sweeps back up the left end.
        define("flowChartTerminator", "gd x1 */ w 1018 6000; gd x2 */ w 4982 6000; gd hd2 */ h 1 2;"
            + " gd y1 */ h 3 20; gd y2 */ h 17 20;"
            + " path; M x1 t; L x2 t; A x1 hd2 16200000 10800000; L x1 b; A x1 hd2 5400000 10800000; Z;"
            + " rect x1 y1 x2 y2");
        define("snip1Rect", "av adj 16667; gd a pin 0 adj 50000; gd dx1 */ ss a 100000; gd x1 +- r 0 dx1;"
            + " gd x2 */ x1 1 2; gd il */ dx1 1 2; gd ir +- r 0 il;"
            + " path; M l t; L x1 t; L r dx1; L r b; L l b; Z; rect l il ir b");
        // Connectors and lines are unfilled open paths with no rect statement, so parse leaves
        // their textRect null.
        define("bentConnector2", "path nofill; M l t; L r t; L r b");
        define("bentConnector3", "av adj1 50000; gd x1 */ w adj1 100000; path nofill; M l t; L x1 t; L x1 b; L r b");
        // The two cubic curves meet at (x2, vc); x1 and x3 lie midway between each edge and x2.
        define("curvedConnector3", "av adj1 50000; gd x2 */ w adj1 100000; gd x1 +/ l x2 2; gd x3 +/ r x2 2;"
            + " gd hd4 */ h 1 4; gd y3 */ h 3 4;"
            + " path nofill; M l t; C x1 t x2 hd4 x2 vc; C x2 y3 x3 b r b");
        define("line", "path nofill; M l t; L r b");
        define("straightConnector1", "path nofill; M l t; L r b");
    }

    private PresetGeometry() {
    }

    private static void define(String name, String definition) {
        DEFINITIONS.put(name, definition);
    }

    /**
     * @return whether the preset is known
     */
    public static boolean isDefined(String name) {
        return DEFINITIONS.containsKey(name);
    }

    /**
     * Gives the shape the outline, guides, adjust values and text rectangle of a preset, in a
     * coordinate space of the shape's own size.
     *
     * @param name the preset (a:prstGeom prst)
     * @param width the width of the shape, in any unit (EMU as read)
     * @param height its height, in the same unit
     * @return whether the preset is known; an unknown one leaves the shape as it was
     */
    public static boolean apply(AutoShape shape, String name, long width, long height) {
        // A null or unknown name finds nothing, and the method returns before the shape is
        // touched.
        String definition = DEFINITIONS.get(name);
        if (definition == null) {
            return false;
        }
        // The text is parsed again on every call, so each shape gets its own Geometry objects.
        Geometry g = parse(definition);
        PresetGeometryBuilder builder = new PresetGeometryBuilder(g.adjustValues, g.guides, g.paths.iterator(), null,
            null, g.textRect);
        // Math.max keeps each side at least 1, so a zero or negative size still gives a non-empty
        // space.
        shape.setOwnObjectProperty(IShape.COORDINATE_SPACE, new CoordinateSpace(0, 0, Math.max(1, width), Math.max(1, height)));
        shape.setOwnObjectProperty(IShape.VML_PATH, builder.shapePath);
        shape.setOwnObjectProperty(IShape.FORMULAS, builder.getFormulas());
        // Set only when the builder gives a text rectangle; otherwise the shape keeps the one it
        // had.
        if (builder.textBoxRect != null) {
            shape.setOwnObjectProperty(IShape.VML_TEXT_BOX_RECT, builder.textBoxRect);
        }
        // Adjust values the shape already defines win, and only the missing indexes take the
        // preset's defaults. Values set before apply therefore survive, and a repeated apply
        // changes none of them.
        int[] adjust = builder.getAdjustValues();
        for (int i = 0; i < adjust.length; i++) {
            if (!shape.isDefined_AdjustValue(i)) {
                shape.setOwnAdjustValue(i, adjust[i]);
            }
        }
        return true;
    }

    /** a definition read into the DrawingML model */
    static final class Geometry {
        final List<GeomGuide> adjustValues = new ArrayList<GeomGuide>();
        final List<GeomGuide> guides = new ArrayList<GeomGuide>();
        final List<DrawingMLCTPath2D> paths = new ArrayList<DrawingMLCTPath2D>();
        /**
         * Null when the definition has no rect statement.
         */
        DrawingMLCTGeomRect textRect;
    }

    /**
     * Path points and the text rectangle resolve guide names only, so the edges and centres they
     * use are guides of their own.
     */
    private static final String[] EDGES = { "l", "t", "r", "b", "hc", "vc" };

    /**
     * Reads a definition one statement at a time. Each statement is trimmed and split on
     * whitespace, and its first word chooses the action; an unknown word or a blank statement is
     * ignored. Path commands always go to the path opened by the latest "path" statement, so a
     * definition must open one before its first command.
     */
    static Geometry parse(String definition) {
        Geometry g = new Geometry();
        // The edge guides go in before any of the definition's own guides, so every guide and
        // point can name them.
        for (String edge : EDGES) {
            g.guides.add(GeomGuide.parse(edge, "val " + edge));
        }
        DrawingMLCTPath2D path = null;
        StringTokenizer statements = new StringTokenizer(definition, ";");
        while (statements.hasMoreTokens()) {
            String[] t = statements.nextToken().trim().split("\\s+");
            String op = t[0];
            if (op.equals("av")) {
                // An adjust value becomes a guide with a "val" formula: "av adj 16667" gives a
                // guide named adj with the formula "val 16667".
                g.adjustValues.add(GeomGuide.parse(t[1], "val " + t[2]));
            } else if (op.equals("gd")) {
                g.guides.add(GeomGuide.parse(t[1], join(t, 2)));
            } else if (op.equals("path")) {
                path = new DrawingMLCTPath2D();
                for (int i = 1; i < t.length; i++) {
                    if (t[i].equals("nofill")) {
                        path.fill = "none";
                    } else if (t[i].equals("nostroke")) {
                        path.stroke = Boolean.FALSE;
                    }
                }
                g.paths.add(path);
            } else if (op.equals("M")) {
                path.add(new DrawingMLCTPath2DMoveTo(new DrawingMLCTAdjPoint2D(t[1], t[2])));
            } else if (op.equals("L")) {
                path.add(new DrawingMLCTPath2DLineTo(new DrawingMLCTAdjPoint2D(t[1], t[2])));
            } else if (op.equals("A")) {
                path.add(new DrawingMLCTPath2DArcTo(t[1], t[2], t[3], t[4]));
            } else if (op.equals("C")) {
                DrawingMLCTPath2DCubicBezierTo c = new DrawingMLCTPath2DCubicBezierTo();
                // The words are taken in pairs as points, so a full cubic command gives three
                // points; an odd last word is dropped.
                for (int i = 1; i + 1 < t.length; i += 2) {
                    c.pts.add(new DrawingMLCTAdjPoint2D(t[i], t[i + 1]));
                }
                path.add(c);
            } else if (op.equals("Q")) {
                DrawingMLCTPath2DQuadBezierTo q = new DrawingMLCTPath2DQuadBezierTo();
                for (int i = 1; i + 1 < t.length; i += 2) {
                    q.pts.add(new DrawingMLCTAdjPoint2D(t[i], t[i + 1]));
                }
                path.add(q);
            } else if (op.equals("Z")) {
                path.add(new DrawingMLCTPath2DClose());
            } else if (op.equals("rect")) {
                // A second rect statement replaces the first.
                g.textRect = new DrawingMLCTGeomRect(t[1], t[2], t[3], t[4]);
            }
        }
        return g;
    }

    /**
     * Joins the words from index from onward with single spaces; a from past the end gives an
     * empty string.
     */
    private static String join(String[] t, int from) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < t.length; i++) {
            sb.append(i > from ? " " : "").append(t[i]);
        }
        return sb.toString();
    }
}
