/*
 * Draws a frame around the shape the document engine reports as selected, but only while the
 * handler is enabled, set visible and a shape selection exists. updateShapeSelection asks the
 * engine for the selection type and, for a shape, fills the shared mTarget in place. draw then
 * chooses the connector-line frame or the general frame from mTarget's type. Subclasses supply
 * init, which must set the engine, activity and target fields, and the two drawing methods.
 */
package com.tf.thinkdroid.write.ni.widget;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.tf.drawing.util.ShapeKeyUtils;
import com.tf.thinkdroid.write.ni.WriteConstants;
import com.tf.thinkdroid.write.ni.WriteInterface;
import com.tf.thinkdroid.write.ni.ui.ShapeInfo;
import com.tf.thinkdroid.write.ni.viewer.AbstractWriteActivity;

/**
 * Shows the frame of the shape that the engine has selected (selection type 1). A subclass draws
 * the frame of a connector line and of any other shape.
 */
public abstract class ViewerShapeSelectionHandler {
    protected WriteInterface mWriteInterface;
    protected AbstractWriteActivity mWriteActivity;
    protected ShapeInfo mTarget;
    protected boolean mIsVisible;
    protected boolean mIsShapeSelected;
    private boolean mEnabled = true;

    public ViewerShapeSelectionHandler(AbstractWriteActivity writeActivity) {
        // init runs before any subclass field initializers, so a subclass field initializer can
        // overwrite a value that init assigned.
        init(writeActivity);
    }

    protected abstract void init(AbstractWriteActivity writeActivity);

    protected abstract void drawLineShapeSelector(Canvas canvas);

    protected abstract void drawShapeSelector(Canvas canvas);

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setVisibleShapeSelection(boolean visible) {
        mIsVisible = visible;
    }

    /** Reads the selected shape from the engine again. */
    public void updateShapeSelection() {
        int docId = mWriteActivity.getDocId();
        mIsShapeSelected = mWriteInterface.getSelectionType(docId) == WriteConstants.SelectionType.SHAPE;
        // When no shape is selected, mTarget keeps its last values; draw checks mIsShapeSelected
        // first, so those values are never drawn.
        if (mIsShapeSelected) {
            mWriteInterface.getSelectedShapeInfo(docId, mTarget);
        }
    }

    /** A tap ends the shape selection; it is not consumed. */
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Re-reading the engine lets draw drop the frame once the engine no longer reports a
        // shape, and returning false lets other handlers still see the tap.
        updateShapeSelection();
        return false;
    }

    public void draw(Canvas canvas) {
        if (!mEnabled || !mIsVisible || !mIsShapeSelected) {
            return;
        }
        if (ShapeKeyUtils.isConnectorType(mTarget.mType)) {
            drawLineShapeSelector(canvas);
        } else {
            drawShapeSelector(canvas);
        }
    }
}
