/*
 * Extends SheetLayout with what the paint code reads besides row and column sizes: the context for
 * resources, the frozen size, the scroll offsets of each pane, and three int-keyed caches for the
 * conditional formats. Nothing here fills the caches; clearCaches empties all three together.
 */
package com.tf.thinkdroid.calc.view;

import android.content.Context;
import android.util.SparseArray;

import com.tf.cvcalc.doc.BarCache;
import com.tf.cvcalc.doc.CellGradient;
import com.tf.cvcalc.doc.IconSetCache;
import com.tf.cvcalc.doc.Sheet;

/**
 * The layout of a sheet for one paint: the row and column sizes at the zoom (SheetLayout), the
 * frozen panes' size and scroll offsets, the font scale, and the caches of the conditional
 * formats' colour scales, data bars and icon sets.
 */
public class LayoutMetrics extends SheetLayout {

    public Context context;

    public float fontScale = 1.0F;

    /** The size of the frozen rows and columns in pixels; 0 when none. */
    public int frozenWidth;
    public int frozenHeight;

    /** The scroll offsets of pane 0 (frozen) and pane 1, in pixels. */
    public final int[] rowOffsets = new int[2];
    public final int[] columnOffsets = new int[2];

    public final SparseArray<CellGradient> colorScaleCache = new SparseArray<CellGradient>();
    public final SparseArray<BarCache> dataBarCache = new SparseArray<BarCache>();
    public final SparseArray<IconSetCache> iconSetCache = new SparseArray<IconSetCache>();

    /**
     * This constructor leaves the SheetLayout part to its no-argument constructor; the other one
     * passes the sheet and zoom on.
     */
    public LayoutMetrics(Context context) {
        this.context = context;
    }

    public LayoutMetrics(Context context, Sheet sheet, float zoom) {
        super(sheet, zoom);
        this.context = context;
    }

    /** Drops the conditional format caches, e.g. when the sheet changes. */
    public void clearCaches() {
        colorScaleCache.clear();
        dataBarCache.clear();
        iconSetCache.clear();
    }
}
