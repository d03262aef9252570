/*
 * Sets out the page cycle for print outputs: call beginPage, draw on the canvas it returns, pass
 * that same canvas to endPage, repeat for each page, then call finish once.
 */
package com.tf.thinkdroid.print;

import android.graphics.Canvas;

/**
 * Where printed pages go: each page is drawn on the canvas that beginPage gives and handed back to
 * endPage; finish ends the output.
 */
public abstract class PrintTarget {

    /** A canvas for a page of width x height points. */
    public abstract Canvas beginPage(int width, int height);

    public abstract void endPage(Canvas canvas);

    public abstract void finish();
}
