/*
 * Declares the list operations callers use on shapes: insertion by position or at the end,
 * removing or detaching by shape or index, replacement, lookup, and subRange and filterSelected to
 * derive new ShapeRange lists. RuleListener instances can be registered on the list. getShape,
 * getShapeCount and getSelection are default methods that forward to getShapeAt, size and
 * filterSelected. An implementation therefore supplies only the abstract methods, and both
 * spellings always agree.
 */
package com.tf.drawing;

/**
 * An ordered list of shapes: the shapes of a sheet or slide, a group's children or a selection.
 * {@link ShapeRange} is its implementation.
 */
public interface DrawingObject {

    public ShapeRange subRange(int index, int size);

    /**
     * @return the selected shapes of this list, in order
     */
    public ShapeRange filterSelected();

    public void add(IShape shape);

    public void add(int index, IShape shape);

    public void append(IShape shape);

    public boolean remove(IShape shape);

    public IShape removeAt(int index);

    public boolean detach(IShape shape);

    public IShape detachAt(int index);

    public void setShape(int index, IShape shape);

    public IShape getShapeAt(int index);

    public int indexOf(IShape shape);

    public int size();

    public void addListener(RuleListener ruleListener);

    public void removeListener(RuleListener ruleListener);

    public default IShape getShape(int index) {
        return getShapeAt(index);
    }

    public default int getShapeCount() {
        return size();
    }

    /**
     * @return the selected shapes of this list, in order
     */
    public default ShapeRange getSelection() {
        return filterSelected();
    }
}
