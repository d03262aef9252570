/*
 * Checks the core rules of the shape model. An unset property of a shape is looked up on its
 * resolve parent and then on constant defaults, while a value the shape's own type defines comes
 * before the parent's. Public setters send change events that carry the old value, and the
 * importers' own setters send none. Copies share no state with their original, and a copied group
 * owns copies of its children. Rotations and flips are applied about the shape's centre, and
 * colour references resolve against the shape's own fill, line and shadow.
 */
package com.tf.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tf.drawing.util.ShapeTransforms;

import org.junit.Test;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules the shape model rests on: property resolution through the resolve parent, change
 * events, copies, and the transforms of groups, turns and flips.
 */
public class DefaultShapeTest {

    @Test
    public void undefinedPropertiesResolveThroughTheParent() {
        AutoShape master = new AutoShape(2);
        FillFormat fill = new FillFormat();
        fill.setColor(MSOColor.BLACK);
        master.setFillFormat(fill);
        // The master's own adjust value, 5000, is not what the placeholder ends up with.
        master.setOwnAdjustValue(0, 5000);

        AutoShape placeholder = new AutoShape(2);
        placeholder.setResolveParent(master);
        // The placeholder returns the master's very FillFormat instance, not a copy of it.
        assertSame(fill, placeholder.getFillFormat());
        // AutoShapeDefaults gave the round rectangle its own adjust value 3600
        assertEquals(3600, placeholder.getAdjustValue(0));

        // a shape nothing defines for gets the constant defaults
        AutoShape plain = new AutoShape(1);
        // With no resolve parent and nothing set, the line format is a constant default that is
        // stroked.
        assertTrue(plain.getLineFormat().isConstant());
        assertEquals(true, plain.getLineFormat().isStroked());
    }

    @Test
    public void settersTellListenersTheOldValue() {
        AutoShape shape = new AutoShape(1);
        final List<DrawingModelEvent> events = new ArrayList<DrawingModelEvent>();
        shape.addModelListener(new DrawingListener() {
            @Override
            public void onModelEvent(DrawingModelEvent event) {
                events.add(event);
            }
        });
        // This first set has no earlier rotation, so its event carries a null old value rather
        // than 0.
        shape.setRotation(30);
        shape.setRotation(45);
        shape.setSelected(true);
        // importers' own setters tell no one
        shape.setOwnBooleanProperty(IShape.FLIP_H, true);

        // Two rotation events and one selection event; the own setter adds none.
        assertEquals(3, events.size());
        assertNull(events.get(0).oldValue);
        // The old value arrives boxed as the Double 30.0.
        assertEquals(30.0, events.get(1).oldValue);
        assertSame(IShape.SELECTED, events.get(2).key);
        assertEquals(45.0, shape.getRotation(), 0);
    }

    @Test
    public void copiesAreIndependentShapes() {
        AutoShape shape = new AutoShape(1);
        shape.setBounds(new RectangularBounds(new Rectangle(1, 2, 3, 4)));
        // Changes below go to the copy only; the original keeps rotation 0 and no adjust value of
        // its own.
        AutoShape copy = (AutoShape) shape.copy();
        copy.setRotation(90);
        copy.setOwnAdjustValue(0, 7);
        assertEquals(0.0, shape.getRotation(), 0);
        assertEquals(false, shape.isDefined_AdjustValue(0));
        assertEquals(false, shape.equals(copy));

        GroupShape group = new GroupShape();
        group.addChild(shape);
        // The group copy holds a new child that names the copied group as its container and counts
        // as a child.
        GroupShape groupCopy = (GroupShape) group.copy();
        assertNotSame(shape, groupCopy.getChildAt(0));
        assertSame(groupCopy, groupCopy.getChildAt(0).getContainer());
        assertTrue(groupCopy.getChildAt(0).isChild());
    }

    @Test
    public void turnsAndFlipsAreAboutTheCentre() {
        AutoShape shape = new AutoShape(1);
        shape.setRotation(90);
        // For rotation 90 about (50, 50), (0, 0) lies 50 left of and 50 above the centre, and
        // after a clockwise turn it lies 50 right of and 50 above it, giving (100, 0).
        AffineTransform t = ShapeTransforms.getTransform(shape, 50, 50);
        // turned clockwise on screen: the top left corner goes to the top right
        Point2D p = t.transform(new Point2D.Double(0, 0), null);
        assertEquals(100, p.getX(), 1e-9);
        assertEquals(0, p.getY(), 1e-9);

        shape.setRotation(0);
        shape.setFlipH(true);
        // A horizontal flip about x 50 maps x 10 to 100 - 10 = 90 and leaves y at 20.
        p = ShapeTransforms.getTransform(shape, 50, 50).transform(new Point2D.Double(10, 20), null);
        assertEquals(90, p.getX(), 1e-9);
        assertEquals(20, p.getY(), 1e-9);
    }

    @Test
    public void shapeColourReferencesTakeTheShapesOwnColours() {
        // VML "fill", "line", "lineOrFill", "shadow" (ST_ColorType packs them as 0xF0 to 0xF3)
        AutoShape shape = new AutoShape(1);
        FillFormat fill = new FillFormat();
        fill.setForeColor(new MSOColor(0xFF0000));
        shape.setFillFormat(fill);
        LineFormat line = new LineFormat();
        line.setColor(new MSOColor(0x0000FF));
        line.setStroked(true);
        shape.setLineFormat(line);
        OuterShadowFormat shadow = new OuterShadowFormat();
        shadow.setColor(new MSOColor(0x00FF00));
        shape.setOuterShadowFormat(shadow);
        // The mask drops the alpha byte, so only the RGB is compared.
        assertEquals(0xFF0000, new MSOColor(0xF0000000).resolve(shape) & 0xFFFFFF);
        assertEquals(0x0000FF, new MSOColor(0xF2000000).resolve(shape) & 0xFFFFFF);
        assertEquals(0x00FF00, new MSOColor(0xF3000000).resolve(shape) & 0xFFFFFF);
        // lineOrFill: the line while there is one, else the fill; "fill darken(128)" halves it
        assertEquals(0x0000FF, new MSOColor(0xF1000000).resolve(shape) & 0xFFFFFF);
        // With the line off, lineOrFill falls back to the fill's red.
        line.setStroked(false);
        assertEquals(0xFF0000, new MSOColor(0xF1000000).resolve(shape) & 0xFFFFFF);
        // Red 0xFF halved gives 0x80, so the result is 0x800000.
        assertEquals(0x800000, new MSOColor(0xF0800100).resolve(shape) & 0xFFFFFF);
    }
}
