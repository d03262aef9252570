/*
 * Collects DrawingML transforms on the operation field the colour inherits, in the order
 * addOperation is called.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl;

import com.tf.drawing.ColorSchemeKey;
import com.tf.drawing.MSOColor;
import com.tf.drawing.color.operations.GroupColorOperation;
import com.tf.drawing.color.operations.IColorOperation;

import java.awt.Color;

/**
 * A DrawingML colour (a:srgbClr, a:schemeClr …) with its transforms (a:tint, a:lumMod …)
 * applied in document order.
 */
public class DrawingMLMSOColor extends MSOColor {

    private static final long serialVersionUID = 1L;

    public DrawingMLMSOColor(Color color) {
        super(color);
    }

    public DrawingMLMSOColor(int msoColor) {
        super(msoColor);
    }

    public DrawingMLMSOColor(ColorSchemeKey key) {
        super(key);
    }

    /**
     * Appends a transform to the colour's transforms.
     */
    public final void addOperation(IColorOperation op) {
        GroupColorOperation group;
        // A group is made once and kept in the field; later calls append to it.
        if (operation instanceof GroupColorOperation) {
            group = (GroupColorOperation) operation;
        } else {
            group = new GroupColorOperation();
            // A transform set before the first call goes in first, so order is kept; e.g. a tint
            // then addOperation(lumMod) gives a group of tint, lumMod.
            if (operation != null) {
                group.addOperation(operation);
            }
            operation = group;
        }
        group.addOperation(op);
    }
}
