/*
 * Draws the grouped items in their stored order, later ones over earlier ones; the group adds no
 * clip or transform of its own.
 */
package com.tf.thinkdroid.pdf.render;

import android.graphics.Canvas;

import java.util.Enumeration;
import java.util.Vector;

/** Items that a form or an annotation drew, kept together. */
public final class ItemGroup extends RenderItem {
    public final Vector items;

    public ItemGroup(Rect2 bounds, Vector items) {
        super(bounds);
        this.items = items;
    }

    @Override
    public void draw(Canvas canvas) {
        // Each element is cast to RenderItem, so the vector must hold render items only.
        Enumeration e = items.elements();
        while (e.hasMoreElements()) {
            ((RenderItem) e.nextElement()).draw(canvas);
        }
    }
}
