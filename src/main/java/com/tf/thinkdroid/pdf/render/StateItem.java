/*
 * Marks a point in a page's item list where the graphics state is saved (opening true) or
 * restored; it has no bounds and draws nothing itself.
 */
package com.tf.thinkdroid.pdf.render;

import android.graphics.Canvas;

/** Where the page's content saves (opening) and restores (closing) its graphics state. */
public final class StateItem extends RenderItem {
    public final boolean opening;

    public StateItem(boolean opening) {
        super(null);
        this.opening = opening;
    }

    @Override
    public void draw(Canvas canvas) {
    }
}
