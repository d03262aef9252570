/*
 * Records changes to the selected shapes and to the drawing model as one undoable edit, then
 * checks undo and redo. The manager subclass returns a test Slide as the drawing model and
 * captures whatever reaches postEdit. Calls run in the order attach, edits, detach, commit;
 * changes between attach and detach make up the edit. With no changes, commit posts nothing.
 */
package com.tf.drawing.undo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tf.drawing.AutoShape;
import com.tf.drawing.DggContainer;
import com.tf.drawing.DrawingObject;
import com.tf.drawing.FillFormat;
import com.tf.drawing.IShape;
import com.tf.drawing.MSOColor;
import com.tf.drawing.ShapeBounds;
import com.tf.drawing.ShapeContainer;
import com.tf.drawing.ShapeRange;
import com.tf.drawing.SolverContainer;
import com.tf.drawing.openxml.drawingml.defaultImpl.im.DrawingMlDefaults;

import org.junit.Test;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.undo.UndoableEdit;

/**
 * An edit of the selected shapes recorded as one undoable edit, then undone and redone.
 */
public class DrawingUndoManagerTest {

    /**
     * The minimal container the manager watches: shapes sit in a ShapeRange, and most queries
     * return null or fixed values.
     */
    private static final class Slide implements ShapeContainer {
        final ShapeRange shapes = new ShapeRange();
        final SolverContainer solvers = new SolverContainer();

        /**
         * The group and visibility flags are ignored; the index goes straight to the ShapeRange.
         */
        public IShape getShape(int index, boolean includeGroup, boolean includeInvisible) {
            return shapes.getShapeAt(index);
        }

        public IShape getShapeById(long id) {
            return null;
        }

        public ShapeBounds findShapesIn(Rectangle bounds) {
            return null;
        }

        public void addShape(IShape shape) {
            shapes.add(shape);
            // The shape is given this slide as its container, so later changes to it relate to
            // this model.
            shape.setContainer(this);
        }

        public Color getColor(int index) {
            return Color.BLACK;
        }

        public IShape getSelectedShape() {
            return null;
        }

        public DggContainer getLayoutModel() {
            return null;
        }

        public DrawingObject getStyleSheet() {
            return shapes;
        }

        public SolverContainer getSolvers() {
            return solvers;
        }

        public long getNextShapeId() {
            return 0;
        }

        public DrawingMlDefaults getDefaultDrawingModel() {
            return null;
        }
    }

    @Test
    public void undoRestoresTheSelectedShapes() {
        final Slide slide = new Slide();
        AutoShape shape = new AutoShape(2);
        slide.addShape(shape);
        // Marking the shape selected puts it among the shapes whose changes the manager records.
        shape.setOwnBooleanProperty(IShape.SELECTED, true);
        FillFormat red = new FillFormat();
        red.setColor(MSOColor.WHITE);
        // This fill is set before attach, so it is the state undo must bring back.
        shape.setFillFormat(red);
        // A one-element array lets the anonymous subclass hand the posted edit back to the test.
        final UndoableEdit[] posted = new UndoableEdit[1];
        DrawingUndoManager manager = new DrawingUndoManager() {
            @Override
            public void postEdit(UndoableEdit edit) {
                posted[0] = edit;
            }

            @Override
            public ShapeContainer getDrawingModel() {
                return slide;
            }
        };

        manager.attach();
        shape.setRotation(45);
        FillFormat blue = new FillFormat();
        blue.setColor(MSOColor.BLACK);
        shape.setFillFormat(blue);
        // Sets value 5000 at adjust index 0; getAdjustValue(0) reads it back below.
        shape.setAdjustValue(5000, 0);
        AutoShape added = new AutoShape(1);
        // Adding a shape to the model is recorded too; undo must remove it.
        slide.addShape(added);
        manager.detach();
        // Detach comes first so nothing after it joins the edit; commit then posts the single
        // combined edit.
        manager.commit();

        assertTrue(posted[0].canUndo());
        posted[0].undo();
        assertEquals(0.0, shape.getRotation(), 0);
        // Undo must leave rotation undefined again, not merely set to zero.
        assertEquals(false, shape.isDefined(IShape.ROTATION));
        // The same FillFormat instance comes back, not an equal copy.
        assertSame(red, shape.getFillFormat());
        // The adjust value returns to what the shape read before the edit.
        assertEquals(3600, shape.getAdjustValue(0));
        assertEquals(1, slide.shapes.size());

        posted[0].redo();
        assertEquals(45.0, shape.getRotation(), 0);
        assertSame(blue, shape.getFillFormat());
        assertEquals(5000, shape.getAdjustValue(0));
        // Redo puts the added shape back at index 1, after the original.
        assertSame(added, slide.shapes.getShapeAt(1));
    }

    @Test
    public void nothingIsPostedForAnOperationWithoutEdits() {
        final Slide slide = new Slide();
        final UndoableEdit[] posted = new UndoableEdit[1];
        DrawingUndoManager manager = new DrawingUndoManager() {
            @Override
            public void postEdit(UndoableEdit edit) {
                posted[0] = edit;
            }

            @Override
            public ShapeContainer getDrawingModel() {
                return slide;
            }
        };
        manager.attach();
        manager.detach();
        manager.commit();
        // Attaching and detaching without a change must post no edit at all.
        assertNull(posted[0]);
    }
}
