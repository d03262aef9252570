package com.tf.thinkdroid.write.ni.view;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.tf.thinkdroid.common.view.GestureHandler;
import com.tf.thinkdroid.write.ni.WriteConstants;
import com.tf.thinkdroid.write.ni.WriteDocument;
import com.tf.thinkdroid.write.ni.WriteEventHandler;
import com.tf.thinkdroid.write.ni.WriteInterface;
import com.tf.thinkdroid.write.ni.viewer.AbstractWriteActivity;

/**
 * The viewer's event handler: it makes the handler that takes the view's input and the engine's
 * notifications (the extended viewer handler: taps on links and bookmarks, double tap to the
 * fitted zoom), hands it every event, and gives the fast-scroll preview its document. The view's
 * touches reach it as its up and cancel and, through a gesture handler, as its gestures; a mouse
 * wheel's scroll reaches it as the wheel's mouse event.
 */
public class WriteEventController implements WriteEventHandler {
    private final WriteEventHandler activeHandler;
    private final GestureHandler gestures;

    public WriteEventController(WriteInterface writeInterface, AbstractWriteActivity activity, WriteDocument document,
            WriteView view, WriteScrollView scrollView, WritePreviewView previewView) {
        activeHandler = new WriteExtendedViewEventHandler(writeInterface, document, activity, view);
        gestures = new GestureHandler(activity, activeHandler);
        if (previewView != null) {
            previewView.document = document;
            previewView.writeInterface = writeInterface;
        }
    }

    public WriteEventHandler getActiveEventHandler() {
        return activeHandler;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return activeHandler.onSingleTapConfirmed(e);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return activeHandler.onDoubleTap(e);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return activeHandler.onDoubleTapEvent(e);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return activeHandler.onDown(e);
    }

    @Override
    public void onShowPress(MotionEvent e) {
        activeHandler.onShowPress(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return activeHandler.onSingleTapUp(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return activeHandler.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        activeHandler.onLongPress(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return activeHandler.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return activeHandler.onScale(detector);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return activeHandler.onScaleBegin(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        activeHandler.onScaleEnd(detector);
    }

    @Override
    public void onActionModeChanged(int prevMode, int mode) {
        activeHandler.onActionModeChanged(prevMode, mode);
    }

    @Override
    public void onFilterStarted(int filterType, int value) {
        activeHandler.onFilterStarted(filterType, value);
    }

    @Override
    public void onFiltering(int filterType, int progression) {
        activeHandler.onFiltering(filterType, progression);
    }

    @Override
    public void onFilterEnded(int filterType) {
        activeHandler.onFilterEnded(filterType);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return activeHandler.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_SCROLL) {
            MotionEvent wheel = MotionEvent.obtain(e);
            wheel.setAction(WriteConstants.MouseEvent.WHELL_SCROLL);
            boolean handled = activeHandler.onMouseEvent(wheel);
            wheel.recycle();
            return handled;
        }
        return activeHandler.onGenericMotionEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The up goes first, so that a fling's up leaves the fling's state for its end.
        boolean handled = activeHandler.onTouchEvent(e);
        return gestures.handleTouchEvent(e) || handled;
    }

    @Override
    public boolean onMouseEvent(MotionEvent e) {
        return activeHandler.onMouseEvent(e);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return activeHandler.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        return activeHandler.onKeyPreIme(keyCode, event);
    }

    @Override
    public void onPaused() {
        activeHandler.onPaused();
    }

    @Override
    public void onResumed() {
        activeHandler.onResumed();
    }

    @Override
    public void onDestroy() {
        activeHandler.onDestroy();
    }

    @Override
    public void onDocumentModified() {
        activeHandler.onDocumentModified();
    }

    @Override
    public boolean isIdle() {
        return activeHandler.isIdle();
    }

    @Override
    public void onUndoRedo(boolean isUndo, int variation) {
        activeHandler.onUndoRedo(isUndo, variation);
    }

    @Override
    public void onLayoutStarted(int totalPgCnt) {
        activeHandler.onLayoutStarted(totalPgCnt);
    }

    @Override
    public void onLayouting(int totalRows, boolean isLastSection) {
        activeHandler.onLayouting(totalRows, isLastSection);
    }

    @Override
    public void onLayoutEnded(int totalPgCnt, int remainRows) {
        activeHandler.onLayoutEnded(totalPgCnt, remainRows);
    }

    @Override
    public void onPositionSelected() {
        activeHandler.onPositionSelected();
    }

    @Override
    public void onPageChanged(int docId) {
        activeHandler.onPageChanged(docId);
    }

    @Override
    public void onShapeInserted(int docType, int docId) {
        activeHandler.onShapeInserted(docType, docId);
    }

    @Override
    public void onPasted() {
        activeHandler.onPasted();
    }

    @Override
    public void onDrawingCached() {
        activeHandler.onDrawingCached();
    }

    @Override
    public void onShapeSelected(int docType, int docId) {
        activeHandler.onShapeSelected(docType, docId);
    }

    @Override
    public void onShapeGrouped(int docType, int docId) {
        activeHandler.onShapeGrouped(docType, docId);
    }

    @Override
    public void onShapeUngrouped(int docType, int docId) {
        activeHandler.onShapeUngrouped(docType, docId);
    }

    @Override
    public void onShapeChanged(int docType, int docId) {
        activeHandler.onShapeChanged(docType, docId);
    }

    @Override
    public void onChartInserted(int docType, int docId) {
        activeHandler.onChartInserted(docType, docId);
    }

    @Override
    public void onFindStarted(int findOptions) {
        activeHandler.onFindStarted(findOptions);
    }

    @Override
    public void onFindFinished(int findOptions, int findResultString) {
        activeHandler.onFindFinished(findOptions, findResultString);
    }

    @Override
    public void onReplaceStarted() {
        activeHandler.onReplaceStarted();
    }

    @Override
    public void onReplaceFinished(int replaceOptions, int replaceResultString) {
        activeHandler.onReplaceFinished(replaceOptions, replaceResultString);
    }

    @Override
    public void onHyperlinkRemoved() {
        activeHandler.onHyperlinkRemoved();
    }

    @Override
    public void onChartCloned(int docType, int docId) {
        activeHandler.onChartCloned(docType, docId);
    }

    @Override
    public void stopScroll() {
        activeHandler.stopScroll();
    }
}
