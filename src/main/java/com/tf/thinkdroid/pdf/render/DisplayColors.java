/*
 * Holds an immutable pair of ARGB colours with value equality, so two instances with the same
 * colours compare equal, hash alike and work as map keys.
 */
package com.tf.thinkdroid.pdf.render;

import android.graphics.Color;

/**
 * The colours a page is shown in: the paper's (background) and the ink's (foreground). The
 * original colours leave the page as it is; others map white to the background and black to the
 * foreground.
 */
public final class DisplayColors {
    public final int background;
    public final int foreground;

    public DisplayColors() {
        this(Color.WHITE, Color.BLACK);
    }

    public DisplayColors(int background, int foreground) {
        this.background = background;
        this.foreground = foreground;
    }

    /**
     * White paper with black ink is the untouched case, the same pair the no-argument constructor
     * makes.
     */
    public boolean isOriginal() {
        return background == Color.WHITE && foreground == Color.BLACK;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DisplayColors && ((DisplayColors) o).background == background
                && ((DisplayColors) o).foreground == foreground;
    }

    @Override
    public int hashCode() {
        // Swapping the two colours changes the hash unless the colours are equal.
        return background * 31 + foreground;
    }
}
