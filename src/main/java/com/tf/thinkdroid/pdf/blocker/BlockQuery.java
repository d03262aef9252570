/*
 * The constructor orders the two indices, so start is never greater than end, whichever way a
 * selection was dragged.
 */
package com.tf.thinkdroid.pdf.blocker;

/** The characters between two points of a page that a selection asks for (end excluded). */
public final class BlockQuery {
    public final int start;
    public final int end;

    public BlockQuery(int start, int end) {
        this.start = Math.min(start, end);
        this.end = Math.max(start, end);
    }
}
