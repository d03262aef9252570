/*
 * Immutable record of one selection: the fields are final, but rects is the caller's Vector,
 * stored as passed, so later changes to that Vector show through here.
 */
package com.tf.thinkdroid.pdf.blocker;

import com.tf.thinkdroid.pdf.render.Rect2;

import java.util.Vector;

/** A range of a page's text (characters start to end, end excluded), its text and its boxes, one a line. */
public final class TextSelection {
    public final int start;
    public final int end;
    public final String text;
    public final Vector<Rect2> rects;

    public TextSelection(int start, int end, String text, Vector<Rect2> rects) {
        this.start = start;
        this.end = end;
        this.text = text;
        this.rects = rects;
    }
}
