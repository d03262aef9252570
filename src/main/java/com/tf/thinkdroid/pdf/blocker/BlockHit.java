/*
 * A point lookup's result, built by PageLayout.findBlock: the hit character's index into the page
 * text, its box, and the word around it.
 */
package com.tf.thinkdroid.pdf.blocker;

import com.tf.thinkdroid.pdf.render.Rect2;

/** The character of a page's text found at a point: its index, box and the word around it. */
public final class BlockHit {
    public final int index;
    public final Rect2 rect;
    public final String word;

    public BlockHit(int index, Rect2 rect, String word) {
        this.index = index;
        this.rect = rect;
        this.word = word;
    }
}
