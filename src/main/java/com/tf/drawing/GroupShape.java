/*
 * Implements a group as an AutoShape that owns an ordered ShapeRange of children and acts as their
 * ShapeContainer. addChild inserts the child and then points its container at the group. Lookups
 * by id or by index walk nested groups depth first. Requests for colours, the layout model,
 * solvers, shape ids and drawing defaults are passed up the container chain and yield null or 0
 * when the group has no container.
 */
package com.tf.drawing;

import com.tf.drawing.openxml.drawingml.defaultImpl.im.DrawingMlDefaults;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * A group of shapes. The children's bounds are {@link ChildBounds} in the group's coordinate
 * space; each child has the group as its container, and the group hands the container questions
 * (colours, ids, the document) on to its own container.
 */
public class GroupShape extends AutoShape implements ShapeContainer {

    private static final long serialVersionUID = 1L;

    protected ShapeRange children = new ShapeRange();

    public GroupShape() {
        super(0);
    }

    /**
     * A group without a coordinate space of its own lays its children out in its container's
     * coordinates.
     */
    @Override
    public CoordinateSpace getCoordinateSpace() {
        // Reads only the group's own defined property, with no fallback, so a group without one
        // returns null.
        return isDefined_ObjectProperty(COORDINATE_SPACE) ? (CoordinateSpace) getOwnObjectProperty(COORDINATE_SPACE) : null;
    }

    /**
     * @return the children, in drawing order
     */
    public ShapeRange getChildren() {
        return children;
    }

    public int getChildCount() {
        return children.size();
    }

    public IShape getChildAt(int index) {
        return children.getShapeAt(index);
    }

    public void addChild(IShape shape) {
        children.add(shape);
        // Sets the back-reference that the forwarding methods below rely on.
        shape.setContainer(this);
    }

    public void addChild(int index, IShape shape) {
        children.add(index, shape);
        shape.setContainer(this);
    }

    /**
     * Takes the shape out of the group without telling the list's listeners.
     */
    public boolean detachShape(IShape shape) {
        // The removed child's container is left pointing at this group.
        return children.detach(shape);
    }

    /**
     * @return the shape of this group or of a group inside it with the id, or null
     */
    public IShape findShapeById(long id) {
        // Pre-order search: a child is tested before its descendants and before later siblings.
        // The group's own id is never tested.
        for (int i = 0, n = children.size(); i < n; i++) {
            IShape child = children.getShapeAt(i);
            if (child.getShapeID() == id) {
                return child;
            }
            if (child instanceof GroupShape) {
                IShape found = ((GroupShape) child).findShapeById(id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public IShape copy() {
        GroupShape copy = (GroupShape) super.copy();
        // Gives the copy its own list rather than anything super.copy carried over. Each child is
        // copied and re-parented to the copy through addChild.
        copy.children = new ShapeRange();
        for (int i = 0, n = children.size(); i < n; i++) {
            copy.addChild(children.getShapeAt(i).copy());
        }
        return copy;
    }

    /* ---------------------------------------------------------------- ShapeContainer */

    @Override
    public IShape getShape(int index, boolean includeGroup, boolean includeInvisible) {
        // A one-element array lets the recursive walk share one countdown. With children A, G(B,
        // C), D and includeGroup set, index 0 is A, 1 is G, 2 is B, 3 is C and 4 is D; without
        // includeGroup, index 2 is D.
        int[] counter = { index };
        return findAt(this, counter, includeGroup, includeInvisible);
    }

    private static IShape findAt(GroupShape group, int[] counter, boolean includeGroup, boolean includeInvisible) {
        for (int i = 0, n = group.children.size(); i < n; i++) {
            IShape child = group.children.getShapeAt(i);
            // A hidden child is skipped together with its whole subtree and uses up no index.
            if (!includeInvisible && child.isHidden()) {
                continue;
            }
            if (counter[0] == 0) {
                return child;
            }
            // A group is counted before its children, so it keeps an index of its own.
            counter[0]--;
            if (includeGroup && child instanceof GroupShape) {
                IShape found = findAt((GroupShape) child, counter, true, includeInvisible);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when the index is negative or lies beyond the shapes counted.
        return null;
    }

    @Override
    public IShape getShapeById(long id) {
        return findShapeById(id);
    }

    @Override
    public ShapeBounds findShapesIn(Rectangle bounds) {
        return new RectangularBounds(bounds);
    }

    @Override
    public void addShape(IShape shape) {
        addChild(shape);
    }

    @Override
    public Color getColor(int index) {
        // This and the later forwarding methods answer null (or 0 for ids) when the group has no
        // container.
        ShapeContainer parent = getContainer();
        return parent == null ? null : parent.getColor(index);
    }

    @Override
    public IShape getSelectedShape() {
        // Only direct children are checked and the first selected one wins; selected shapes inside
        // nested groups are not found.
        for (int i = 0, n = children.size(); i < n; i++) {
            if (children.getShapeAt(i).isSelected()) {
                return children.getShapeAt(i);
            }
        }
        return null;
    }

    @Override
    public DggContainer getLayoutModel() {
        ShapeContainer parent = getContainer();
        return parent == null ? null : parent.getLayoutModel();
    }

    @Override
    public DrawingObject getStyleSheet() {
        return children;
    }

    @Override
    public SolverContainer getSolvers() {
        ShapeContainer parent = getContainer();
        return parent == null ? null : parent.getSolvers();
    }

    @Override
    public long getNextShapeId() {
        ShapeContainer parent = getContainer();
        // A group without a container gets 0 rather than an id from a DrawingIDMap cluster.
        return parent == null ? 0 : parent.getNextShapeId();
    }

    @Override
    public DrawingMlDefaults getDefaultDrawingModel() {
        ShapeContainer parent = getContainer();
        return parent == null ? null : parent.getDefaultDrawingModel();
    }
}
