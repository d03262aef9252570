/*
 * Base class for a sheet header view. It sets up its paints from colour resources and ignores
 * touches while the sheet view is missing or busy. Otherwise it feeds each touch both to a
 * GestureDetector, for long presses, and to the subclass's onPressDown, onPressMove or onPressUp
 * by action. setSheetView must be called first, because it also picks the book view that postEvent
 * sends through. Subclasses draw the labels, handle property changes and long clicks, and use
 * pictureCache, which setZoom empties when the text size changes.
 */
package com.tf.thinkdroid.calc.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.tf.common.util.algo.SparseArray;
import com.tf.thinkdroid.calc.viewer.R;
import com.tf.thinkdroid.calcchart.util.CVMutableEvent;
import com.tf.thinkdroid.drawing.view.PaintFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * A header of the sheet (the row numbers): it draws its labels from the SheetView and turns
 * presses into onPressDown/Move/Up and long presses; the events it posts go to the book view's
 * notifier.
 */
public abstract class HeaderView extends View implements PropertyChangeListener, View.OnLongClickListener {

    protected SheetView sheetView;

    /** The book view that hands the header's events on. */
    protected BookView dispatcher;

    protected Paint linePaint;
    protected Paint textPaint;
    protected Paint highlightPaint;
    protected int defaultColor;

    /** The labels recorded as pictures, by index. */
    protected final SparseArray pictureCache = new SparseArray();

    protected final RectF tempRect = new RectF();

    /** Whether the header is attached to a window; the book view's headers are drawn off-screen. */
    protected boolean attached = false;

    protected boolean autoFitting = false;

    protected final int touchSlop;

    private final GestureDetector gestureDetector;

    public HeaderView(Context context) {
        super(context);
        // The scaled touch slop is read once: the distance in pixels a finger may move before a
        // press counts as a drag, for subclasses to compare moves against.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint = PaintFactory.createPaint();
        linePaint.setColor(getResources().getColor(R.color.calc_header_color_line));
        defaultColor = getResources().getColor(R.color.calc_header_color_text);
        textPaint = PaintFactory.createPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(defaultColor);
        highlightPaint = PaintFactory.createPaint();
        highlightPaint.setColor(getResources().getColor(R.color.calc_header_color_highlight));
        setBackgroundColor(getResources().getColor(R.color.calc_header_color_background));
        // Only onLongPress is overridden; the detector forwards it to this view's onLongPress,
        // which subclasses may override.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                HeaderView.this.onLongPress(e);
            }
        });
        setOnLongClickListener(this);
    }

    public void setSheetView(SheetView view) {
        this.sheetView = view;
        // The dispatcher comes from the sheet view's bookView; until this call, postEvent drops
        // every event.
        this.dispatcher = view.bookView;
    }

    /** The labels' text size follows the zoom. */
    protected void setZoom(float zoom) {
        float size = getResources().getDimension(R.dimen.calc_header_text_size);
        // Zoom is clamped to 0.5–2.0 for the text only: at zoom 3 the labels are twice the base
        // size, and at 0.25 half. The recorded pictures used the old size, so they are cleared.
        textPaint.setTextSize(size * Math.max(0.5F, Math.min(zoom, 2.0F)));
        pictureCache.clear();
    }

    /** Hands an event to the book view's listeners (the activity's event bus). */
    protected final void postEvent(Object source, String name, Object oldValue, Object newValue) {
        if (dispatcher != null) {
            dispatcher.fireEvent(CVMutableEvent.create(source, name, oldValue, newValue));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false here also keeps events from the detector, so no long press can start
        // while the view is busy or unbound.
        if (sheetView == null || sheetView.isBusy()) {
            return false;
        }
        gestureDetector.onTouchEvent(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onPressDown(e);
            case MotionEvent.ACTION_MOVE:
                return onPressMove(e);
            case MotionEvent.ACTION_UP:
                return onPressUp(e);
            default:
                // Other actions, such as cancel or extra pointers, are consumed without a
                // callback, so onPressUp is not called for a cancelled press.
                return true;
        }
    }

    /**
     * Empty by default; the detector calls it when a press is held.
     */
    public void onLongPress(MotionEvent e) {
    }

    protected abstract boolean onPressDown(MotionEvent e);

    protected abstract boolean onPressMove(MotionEvent e);

    protected abstract boolean onPressUp(MotionEvent e);

    @Override
    public abstract void propertyChange(PropertyChangeEvent e);
}
