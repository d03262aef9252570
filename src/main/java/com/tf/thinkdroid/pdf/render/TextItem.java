/*
 * Stores a text run's string, font height and per-character offsets, and passes its bounds up to
 * RenderItem.
 */
package com.tf.thinkdroid.pdf.render;

/** A run of text that a page shows, with its bounds and the height of its font in page units. */
public final class TextItem extends RenderItem {
    public final String text;
    public final float fontSize;
    /** Left edge of each character, in page units along the run; one more entry for the run's end. */
    public final float[] offsets;

    public TextItem(Rect2 bounds, String text, float fontSize, float[] offsets) {
        super(bounds);
        this.text = text;
        this.fontSize = fontSize;
        // The offsets array is kept by reference; for a run of n characters it holds n + 1
        // entries.
        this.offsets = offsets;
    }
}
