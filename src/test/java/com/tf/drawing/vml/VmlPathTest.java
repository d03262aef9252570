/*
 * Builds VmlPath objects from path strings, hangs them on an AutoShape and asks for fill and
 * stroke outlines in a rectangle. Path coordinates here lie in a 21600-unit space scaled into that
 * rectangle; "@n" reads formula n and "#n" reads adjust value n. Paths are rebuilt on each
 * request, so later changes to the shape show up.
 */
package com.tf.drawing.vml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tf.drawing.AutoShape;
import com.tf.drawing.Formula;
import com.tf.drawing.IShape;

import org.junit.Test;

import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * VML paths and guide formulas, as the VML importer and the shape defaults set them.
 */
public class VmlPathTest {

    @Test
    public void parsesCommandsRunTogether() {
        // a triangle: "x" closes and "e" ends, written as one word
        VmlPath path = new VmlPath("m0,21600l10800,,21600,21600xe");
        AutoShape shape = new AutoShape(1);
        shape.setPath(path);
        // Scaled from 21600 to 100, the point (10800,0) lands at (50,0), so (50,80) is inside the
        // triangle and (5,5) is not.
        GeneralPath fill = path.getFillPath(shape, new Rectangle(0, 0, 100, 100));
        assertEquals(new Rectangle2D.Double(0, 0, 100, 100), fill.getBounds2D());
        assertTrue(fill.contains(50, 80));
        assertFalse(fill.contains(5, 5));
    }

    @Test
    public void formulasAndAdjustValuesPlaceThePoints() {
        AutoShape shape = new AutoShape(1);
        shape.setOwnAdjustValue(0, 5400);
        Formula half = new Formula();
        half.setEquation("sum #0 0 0");
        Formula far = new Formula();
        far.setEquation("sum width 0 @0");
        // @0 = #0 + 0 - 0 = 5400 and @1 = width - @0 = 16200; scaled to 216 these are 54 and 162,
        // hence x 54 with width 108.
        shape.setFormulas(new Formula[] { half, far });
        // a rectangle inset by the adjust value on the left and right
        shape.setPath(new VmlPath("m@0,l@1,0@1,21600@0,21600xe"));
        GeneralPath fill = shape.getPath().getFillPath(shape, new Rectangle(0, 0, 216, 216));
        assertEquals(new Rectangle2D.Double(54, 0, 108, 216), fill.getBounds2D());

        // a new adjust value is seen by the next build
        shape.setOwnAdjustValue(0, 10800);
        // With 10800, @0 and @1 are both 10800, so the left and right sides meet and the width is
        // 0.
        assertEquals(0, shape.getPath().getFillPath(shape, new Rectangle(0, 0, 216, 216)).getBounds2D().getWidth(), 1e-9);
    }

    @Test
    public void noFillAndNoStrokeSubpaths() {
        AutoShape shape = new AutoShape(1);
        // the first sub-path is not filled, the second not stroked
        shape.setPath(new VmlPath("nfm0,0l10,0,10,10xens m20,20l30,20,30,30xe"));
        Rectangle r = new Rectangle(0, 0, 21600, 21600);
        // The rectangle is 21600 wide, so path units map one to one onto the results.
        Rectangle2D fill = shape.getPath().getFillPath(shape, r).getBounds2D();
        Rectangle2D stroke = shape.getPath().getStrokePath(shape, r).getBounds2D();
        // Only the second sub-path is filled, so the fill starts at x = 20, while the stroke
        // covers only the first, 0 to 10.
        assertEquals(20, fill.getX(), 1e-9);
        assertEquals(0, stroke.getX(), 1e-9);
        assertEquals(10, stroke.getWidth(), 1e-9);

        shape.setOwnBooleanProperty(IShape.IS_FILLED, false);
        // Once the shape says it is not filled, no fill path is built at all, whatever the path's
        // flags.
        assertNull(shape.getPath().getFillPath(shape, r));
    }
}
