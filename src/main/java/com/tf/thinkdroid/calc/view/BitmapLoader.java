/*
 * Draws each icon on its first request and caches it by set and index, so later calls return the
 * same bitmap.
 */
package com.tf.thinkdroid.calc.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.SparseArray;

/**
 * The icons of the conditional formats' icon sets, made once and kept: a plain disc per icon in
 * the colour of its place in the set (lowest red, then yellow, highest green).
 */
final class BitmapLoader {

    private static final int SIZE = 16;

    private static final SparseArray<Bitmap> cache = new SparseArray<Bitmap>();

    private BitmapLoader() {
    }

    /**
     * Synchronized so that concurrent callers never fill the shared static cache twice for one
     * key.
     */
    static synchronized Bitmap loadIcon(Resources res, int iconSet, int index) {
        // A negative index means no icon, and the method returns null.
        if (index < 0) {
            return null;
        }
        // Packs set and index into one key: set 3, index 2 gives 3*16+2 = 50.
        int key = iconSet * 16 + index;
        Bitmap bmp = cache.get(key);
        if (bmp == null) {
            // Converts 16 dp to pixels, e.g. 24 px at density 1.5.
            int size = Math.round(SIZE * res.getDisplayMetrics().density);
            bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            int[] colors = { Color.rgb(0xE0, 0x30, 0x30), Color.rgb(0xF0, 0xC0, 0x20), Color.rgb(0x30, 0xA0, 0x40),
                    Color.rgb(0x30, 0x70, 0xC0), Color.rgb(0x70, 0x70, 0x70) };
            // Indexes past the last colour reuse the last one.
            paint.setColor(colors[Math.min(index, colors.length - 1)]);
            // The radius is one pixel short of half the size, so the anti-aliased edge stays
            // inside the bitmap.
            canvas.drawCircle(size / 2.0F, size / 2.0F, size / 2.0F - 1, paint);
            cache.put(key, bmp);
        }
        return bmp;
    }
}
