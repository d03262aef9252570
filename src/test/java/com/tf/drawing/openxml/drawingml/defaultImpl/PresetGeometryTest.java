/*
 * Checks that preset names turn into outlines of the expected shape. PresetGeometry.apply sets a
 * path on an AutoShape, with guides computed for the given width and height.
 * getPath().getFillPath(shape, rect) then builds a GeneralPath placed in the requested rectangle.
 * Each test probes chosen points for containment to see where the edges fell.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tf.drawing.AutoShape;
import com.tf.drawing.FillFormat;
import com.tf.drawing.LineFormat;
import com.tf.drawing.MSOColor;

import org.junit.Test;

import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * Preset geometries run through PresetGeometryBuilder and the VML formula and path engine.
 */
public class PresetGeometryTest {

    /**
     * Fails the test at once when apply returns false, so each test starts from a shape that did
     * take the preset; w and h are the size its guides are computed for.
     */
    private static AutoShape preset(String name, long w, long h) {
        AutoShape s = new AutoShape(1);
        assertTrue(PresetGeometry.apply(s, name, w, h));
        return s;
    }

    /**
     * Passes the shape itself to getFillPath so its adjust values are read on every build;
     * lineHasNoFill shows this returns null for a preset with no fill.
     */
    private static GeneralPath fill(AutoShape s, Rectangle r) {
        return s.getPath().getFillPath(s, r);
    }

    @Test
    public void rightArrowFollowsItsAdjustValues() {
        // 200x100: the head is ss*adj2 = 100*50% = 50 long, the shaft h*adj1 = 50 high
        AutoShape s = preset("rightArrow", 200, 100);
        Rectangle r = new Rectangle(0, 0, 200, 100);
        GeneralPath p = fill(s, r);
        assertEquals(new Rectangle2D.Double(0, 0, 200, 100), p.getBounds2D());
        assertTrue(p.contains(10, 50));     // the shaft
        assertFalse(p.contains(10, 20));    // above the shaft
        // The head starts at 200 - 50 = 150, so x = 160 lies 10 inside it, where it still spans
        // the full height; the shaft covers only y 25 to 75.
        assertTrue(p.contains(160, 20));    // the head is full height near its base
        // The head's edge runs from (150,0) to the tip at (200,50), so at x = 195 it covers only y
        // 45 to 55 and y = 10 is outside.
        assertFalse(p.contains(195, 10));   // the tip narrows

        // a thinner shaft: adj1 = 20%
        s.setOwnAdjustValue(0, 20000);
        // The path is rebuilt after the adjust change: 20% of 100 gives a shaft from y 40 to 60,
        // so y = 35 is now outside and y = 50 inside.
        GeneralPath thin = s.getPath().getFillPath(s, r);
        assertFalse(thin.contains(10, 35));
        assertTrue(thin.contains(10, 50));
    }

    @Test
    public void guidesScaleWithTheShapeNotTheCoordinateSpace() {
        // the same preset drawn into another rectangle keeps its proportions
        AutoShape s = preset("triangle", 1000, 1000);
        // The guides were worked out for 1000x1000, yet the outline fills the 100x50 rectangle at
        // (10,20); the corner point (15,25) falls outside the sloped side.
        GeneralPath p = fill(s, new Rectangle(10, 20, 100, 50));
        assertEquals(new Rectangle2D.Double(10, 20, 100, 50), p.getBounds2D());
        assertTrue(p.contains(60, 60));
        assertFalse(p.contains(15, 25));
    }

    @Test
    public void ellipseArcsCloseTheOutline() {
        AutoShape s = preset("ellipse", 400, 200);
        GeneralPath p = fill(s, new Rectangle(0, 0, 400, 200));
        Rectangle2D b = p.getBounds2D();
        // A tolerance of one unit allows for the arcs being built from curves rather than exact
        // ellipse points.
        assertEquals(0, b.getX(), 1);
        assertEquals(400, b.getWidth(), 1);
        assertEquals(200, b.getHeight(), 1);
        assertTrue(p.contains(200, 100));
        // With centre (200,100) and radii 200 and 100, the point (5,5) gives 0.975² + 0.95² ≈
        // 1.85, which is above 1 and so outside.
        assertFalse(p.contains(5, 5));
    }

    @Test
    public void roundRectCornerFollowsShorterSide() {
        AutoShape s = preset("roundRect", 300, 100);
        GeneralPath p = fill(s, new Rectangle(0, 0, 300, 100));
        // the corner radius is 16.667% of 100
        assertFalse(p.contains(2, 2));
        // The corner ends at about x = 16.7, so (20,2) is on the straight top edge, while (2,2) is
        // cut off by the curve.
        assertTrue(p.contains(20, 2));
        assertTrue(p.contains(150, 50));
    }

    @Test
    public void lineHasNoFill() {
        AutoShape s = preset("line", 100, 100);
        // A line preset gives a null fill path, but its stroke path still spans the whole
        // rectangle.
        assertEquals(null, fill(s, new Rectangle(0, 0, 100, 100)));
        GeneralPath stroke = s.getPath().getStrokePath(s, new Rectangle(0, 0, 100, 100));
        assertEquals(new Rectangle2D.Double(0, 0, 100, 100), stroke.getBounds2D());
    }

    @Test
    public void unknownPresetLeavesTheShape() {
        AutoShape s = new AutoShape(1);
        assertFalse(PresetGeometry.apply(s, "noSuchShape", 10, 10));
        // A rejected name must leave the shape's default rectangle path in place.
        assertEquals(com.tf.drawing.ShapePath.RECTANGLE_PATH, s.getPath());
    }
}
