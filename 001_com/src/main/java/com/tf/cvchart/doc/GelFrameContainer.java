package com.tf.cvchart.doc;

import java.util.ArrayList;

/**
 * The shapes drawn over a chart (the MsoDrawing, Obj and TxO records of a chart stream).
 */
public class GelFrameContainer {

    private final ArrayList<Object> shapes = new ArrayList<Object>();

    public void addShape(Object shape) {
        shapes.add(shape);
    }

    public int getShapeCount() {
        return shapes.size();
    }

    public Object getShape(int index) {
        return shapes.get(index);
    }
}
