package com.tf.thinkdroid.write.ni.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tf.thinkdroid.write.ni.Caret;
import com.tf.thinkdroid.write.ni.WriteDocument;
import com.tf.thinkdroid.write.ni.WriteEventHandler;
import com.tf.thinkdroid.write.ni.WriteInterface;
import com.tf.thinkdroid.write.ni.ui.SelectionHandler;
import com.tf.thinkdroid.write.ni.viewer.AbstractWriteActivity;
import com.tf.thinkdroid.write.ni.widget.ViewerShapeSelectionHandler;

/**
 * Shows the document: the engine draws the part in view into a bitmap of the view's size, and
 * the selection, shape frame and caret handle are drawn over it. The content draw mode (1 idle,
 * 2 scrolling, 3 flinging, 4 scaling) tells what the event handlers are doing. Its touch and
 * generic motion events go to the activity's event handler.
 */
public class WriteView extends View implements IWriteView {
    private WriteInterface writeInterface;
    private WriteDocument document;
    private SelectionHandler selectionHandler;
    private ViewerShapeSelectionHandler shapeSelectionHandler;
    private Caret caret;
    private WriteCaretView caretView;
    private Bitmap contentBitmap;
    private final Rect invalidRect = new Rect();
    private int contentDrawMode = 1;
    private int preContentDrawMode = 1;
    private boolean drawFindArea;
    private boolean usedShapeSelection;
    private boolean caretHandlerVisible;
    private Runnable scrollJob;

    public WriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        caretView = new WriteCaretView(context);
    }

    public void setWriteInterface(WriteInterface writeInterface) {
        this.writeInterface = writeInterface;
    }

    public WriteInterface getWriteInterface() {
        return writeInterface;
    }

    public void setDocument(AbstractWriteActivity activity) {
        this.document = activity;
        selectionHandler = activity.createSelectionHandler();
        shapeSelectionHandler = activity.createViewerShapeSelectionHandler();
        caret = new Caret(writeInterface, activity, this, Caret.DEFAULT_BLINK_TIME);
    }

    public Caret getCaret() {
        return caret;
    }

    public WriteCaretView getCaretView() {
        return caretView;
    }

    public SelectionHandler getSelectionHandler() {
        return selectionHandler;
    }

    public ViewerShapeSelectionHandler getShapeSelectionHandler() {
        return shapeSelectionHandler;
    }

    public void setContentDrawMode(int mode) {
        preContentDrawMode = contentDrawMode;
        contentDrawMode = mode;
    }

    public int getContentDrawMode() {
        return contentDrawMode;
    }

    public void setPreContentDrawMode(int mode) {
        preContentDrawMode = mode;
    }

    public int getPreContentDrawMode() {
        return preContentDrawMode;
    }

    public void setDrawFindArea(boolean draw) {
        drawFindArea = draw;
    }

    public boolean isDrawFineArea() {
        return drawFindArea;
    }

    /** The part of the view that the next draw renders again; an empty rect means all. */
    public void setInvalidRect(int left, int top, int right, int bottom) {
        invalidRect.set(left, top, right, bottom);
    }

    /** Runs the job once the view has settled after a scroll or resize (null drops a pending one). */
    public void postScroll(Runnable job) {
        stopScroll();
        scrollJob = job;
        if (job != null) {
            post(job);
        }
    }

    public void stopScroll() {
        if (scrollJob != null) {
            removeCallbacks(scrollJob);
            scrollJob = null;
        }
    }

    /** The viewer has no free-drawing (pen) mode. */
    public boolean isFreedrawMode() {
        return false;
    }

    public boolean isViewMode() {
        return true;
    }

    public void setUsedShapeSelection(boolean used) {
        usedShapeSelection = used;
    }

    public boolean isUsedShapeSelection() {
        return usedShapeSelection;
    }

    public void setCaretHandlerVisible(boolean visible) {
        caretHandlerVisible = visible;
    }

    public boolean isCaretHandlerVisible() {
        return caretHandlerVisible;
    }

    public void onZoomChanged() {
        invalidRect.setEmpty();
        postInvalidate();
    }

    public void destory() {
        stopScroll();
        if (caret != null) {
            caret.stop();
        }
        if (contentBitmap != null) {
            contentBitmap.recycle();
            contentBitmap = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        WriteEventHandler handler = ((AbstractWriteActivity) getContext()).getEventHandler();
        return handler != null && handler.onTouchEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        WriteEventHandler handler = ((AbstractWriteActivity) getContext()).getEventHandler();
        return handler != null && handler.onGenericMotionEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (writeInterface == null || document == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        canvas.drawColor(writeInterface.getDocumentViewBackgroundColor(document.getDocType(), document.getDocId()));
        if (contentBitmap == null || contentBitmap.getWidth() != w || contentBitmap.getHeight() != h) {
            if (contentBitmap != null) {
                contentBitmap.recycle();
            }
            contentBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        contentBitmap.eraseColor(0);
        writeInterface.draw(document, contentBitmap, 0, 0, w, h, w, h);
        canvas.drawBitmap(contentBitmap, 0, 0, null);
        invalidRect.setEmpty();

        if (selectionHandler != null) {
            selectionHandler.draw(canvas);
        }
        if (usedShapeSelection && shapeSelectionHandler != null) {
            shapeSelectionHandler.draw(canvas);
        }
        if (caretHandlerVisible && caret != null) {
            caret.drawHandler(canvas);
        }
    }
}
