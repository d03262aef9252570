/*
 * Keeps its path, stroke flag and colour as final fields beside the bounds, picture and clips that
 * RenderItem holds.
 */
package com.tf.thinkdroid.pdf.render;

import android.graphics.Path;

/** A filled or stroked path of a page; a shading is a path item with no path (it fills the clip). */
public final class PathItem extends RenderItem {
    public final Path path;
    public final boolean stroked;
    public final int color;

    public PathItem(Rect2 bounds, Path path, boolean stroked, int color) {
        super(bounds);
        this.path = path;
        this.stroked = stroked;
        this.color = color;
    }
}
