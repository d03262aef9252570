/*
 * Plain data record for one cached page, filled and cleared by PageCache, whose recount keeps size
 * in step with items and bitmap.
 */
package com.tf.thinkdroid.pdf.pdf;

import com.tf.thinkdroid.pdf.blocker.PageLayout;
import com.tf.thinkdroid.pdf.render.ImageResult;

import java.util.Vector;

/**
 * What the page cache holds for one page: the display items the page was rendered into, their
 * size and mapping, the text layout built from them, the page bitmap and the page's links.
 */
final class PageEntry {
    /** Display items, in page units (points, y down); null until the page is rendered. */
    Vector items;
    /** Units per hundred points of the items (100: one unit a point). */
    int scale;
    /** Page size in hundredths of a point, after rotation. */
    int width;
    int height;
    /** Page space (points) to item space. */
    float[] matrix = new float[6];
    /**
     * Image items added through the cache, never duplicated; cleared when the page is invalidated.
     */
    Vector images = new Vector();
    Vector links;
    PageLayout layout;
    ImageResult bitmap;
    /**
     * Like links, survives invalidate; only release, which drops the whole entry, clears it.
     */
    boolean rasterized;
    /** Zoom the page's images were last drawn for. */
    int zoomX;
    int zoomY;
    /** Bytes the entry is reckoned to take. */
    int size;
    /** The page's annotations were changed since it was saved. */
    boolean modified;
}
