/*
 * Keeps shapes and anchors in two lists filled only together by addShape, so index i of each
 * refers to the same shape; getShapeCount covers both, and getAnchor may return null.
 */
package com.tf.cvchart.doc;

import com.tf.drawing.IShape;

import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * The shapes drawn over a chart (the MsoDrawing records of a chart stream), each with its anchor
 * in the chart (null when it has none).
 */
public class GelFrameContainer {

    private final ArrayList<IShape> shapes = new ArrayList<IShape>();
    private final ArrayList<Rectangle> anchors = new ArrayList<Rectangle>();

    public void addShape(IShape shape, Rectangle anchor) {
        shapes.add(shape);
        anchors.add(anchor);
    }

    public int getShapeCount() {
        return shapes.size();
    }

    public IShape getShape(int index) {
        return shapes.get(index);
    }

    public Rectangle getAnchor(int index) {
        return anchors.get(index);
    }
}
