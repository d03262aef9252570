/*
 * Draws handles at the ends of a text selection onto the document view's canvas and reports
 * whether each end lies on screen. Positions come from the native interface's modelToScreen, which
 * writes into one shared Bounds object; passing true asks for the left end and false for the right
 * end. In dual mode both ends are drawn; in single-handler mode only one is, chosen by the last
 * state passed to updateSelectionState. Each handle is a vertical bar along the text, plus a
 * platform handle image hung below the bar's bottom.
 */
package com.tf.thinkdroid.write.ni.ui;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.tf.ni.Bounds;
import com.tf.thinkdroid.write.ni.R;
import com.tf.thinkdroid.write.ni.WriteConstants;
import com.tf.thinkdroid.write.ni.WriteDocument;
import com.tf.thinkdroid.write.ni.WriteEventHandler.SelectionState;
import com.tf.thinkdroid.write.ni.WriteInterface;
import com.tf.thinkdroid.write.ni.util.WriteUtils;
import com.tf.thinkdroid.write.ni.view.WriteView;
import com.tf.thinkdroid.write.ni.viewer.AbstractWriteActivity;

/**
 * Draws the text selection handlers on the Java view.
 */
public class SelectionHandler {
    protected AbstractWriteActivity mWriteActivity;
    protected WriteDocument mWriteDocument;
    protected WriteView mWriteView;
    protected WriteInterface mNi;
    protected Drawable mLeftImg; 
    protected Drawable mRightImg; 
    /**
     * Scratch bounds reused by every draw and every visibility check. Each modelToScreen call
     * overwrites them, so their contents hold only until the next call.
     */
    protected Bounds mNativeBounds; 
    /**
     * Margin of 12.5 dp, in pixels, that getWidth and getHeight subtract and that the draw offsets
     * use to place the images. At density 2.0 it is 25.0.
     */
    protected float mBlankAreaSize;
    /**
     * mWidth and mHeight hold the intrinsic size of the left handle image.
     */
    protected int mWidth;
    protected int mHeight;
    protected Paint mSelectionBoundLineP;
    private boolean mIsUseSingleHandler;
    /**
     * Last selection state; decides which handler is drawn in single handler mode.
     */
    private SelectionState mLastSelectionState;
    
    /**
     * Constructor.
     * @param writeActivity AbstractWriteActivity.
     * @param writeView WriteView.
     */
    public SelectionHandler(AbstractWriteActivity writeActivity, WriteView writeView) {
        mWriteActivity = writeActivity;
        mWriteDocument = writeActivity;
        mWriteView = writeView;
        mNi = mWriteView.getWriteInterface();
        mNativeBounds = new Bounds();
        
        // Must run before mWidth and mHeight are read below, because it creates the drawable they
        // are taken from.
        initSelectionHandlerImage();
        
        Resources res = mWriteActivity.getResources();
        mBlankAreaSize = (12.5f * res.getDisplayMetrics().density);
        mWidth = mLeftImg.getIntrinsicWidth();
        mHeight = mLeftImg.getIntrinsicHeight();
        mSelectionBoundLineP = new Paint();
        mSelectionBoundLineP.setColor(res.getColor(R.color.write_selection_bar));
        mSelectionBoundLineP.setStrokeWidth(3.0f);
        
        // Read once here; drawing uses this stored value from then on.
        mIsUseSingleHandler = mWriteActivity.isUseSingleHandler();
    }
    
    /**
     * Handler width without mBlankAreaSize.
     * @return int, handler width
     */
    public int getWidth() {
    	// The int cast binds before the multiply, so the margin is truncated first. At density 1.5
    	// the margin of 18.75 gives 18 * 2 = 36, so an 88-pixel image yields 52.
    	return mWidth-(int)mBlankAreaSize*2;
    }
    
    /**
     * Handler height without mBlankAreaSize.
     * @return int, handler height
     */
    public int getHeight() {
    	// Here the product is truncated as a whole. At density 1.5, 18.75 * 1.5 = 28.125 gives 28,
    	// so a 100-pixel image yields 72.
    	return mHeight-(int)(mBlankAreaSize * 1.5);
    }
    
    public void draw(Canvas canvas) {
        if (mIsUseSingleHandler) {
            drawSingleHandler(canvas);
        } else {
            drawDualHandler(canvas);
        }
    }
    
    /**
     * Does nothing unless the selection type is TEXTS and a selection exists. It also returns
     * early if the chosen end cannot be mapped to the screen.
     */
    private void drawSingleHandler(Canvas canvas) {
        // selection type 6: text selection
        if (mNi.getSelectionType(mWriteDocument.getDocId()) == WriteConstants.SelectionType.TEXTS) {
            if (mNi.hasSelection(mWriteDocument.getDocId())) {
                SelectionState ss = mLastSelectionState;
                int left;
                int top;
                int bottom;
                
                Bounds bounds = mNativeBounds;
                // A null state counts as the right end, so the right handle is shown before
                // updateSelectionState has ever been called.
                if (ss == null || ss == SelectionState.ON_RIGHT) {
                    if(!mNi.modelToScreen(mWriteDocument.getDocId(), false, bounds)) {
                        return;
                    }
                    
                    left = bounds.getLeft();
                    top = bounds.getTop();
                    bottom = bounds.getBottom();
                    
                    // The 3-pixel bar runs at the end's x from the top of its bounds to the
                    // bottom.
                    canvas.drawLine(left, top, left, bottom, mSelectionBoundLineP);
                    
                    canvas.save();
                    // The image's bounds start at 0,0, so this translate alone places it. Its left
                    // edge sits one margin left of the bar and its top at the bar's bottom.
                    canvas.translate(left - mBlankAreaSize, bottom);
                    mRightImg.draw(canvas);
                    canvas.restore();
                    
                }  else {
                    if (!mNi.modelToScreen(mWriteDocument.getDocId(), true, bounds)) {
                        return;
                    }
                    
                    left = bounds.getLeft();
                    top = bounds.getTop();
                    bottom = bounds.getBottom();
                    
                    canvas.drawLine(left, top, left, bottom, mSelectionBoundLineP);
                    
                    canvas.save();
                    // Places the left image so its right edge lies one margin past the bar. With
                    // left 200, mWidth 88 and a margin of 25, the image spans 137 to 225.
                    canvas.translate(left - mWidth + mBlankAreaSize, bottom);
                    mLeftImg.draw(canvas);
                    canvas.restore();
                }
            }
        }
    }
    
    /**
     * Each end is drawn on its own, so if one end cannot be mapped the other is still drawn. The
     * right end is drawn first, so where the two images overlap the left one ends up on top.
     */
    private void drawDualHandler(Canvas canvas) {
        // selection type 6: text selection
        if (mNi.getSelectionType(mWriteDocument.getDocId()) == WriteConstants.SelectionType.TEXTS) {
            if (mNi.hasSelection(mWriteDocument.getDocId())) {
                int left, top, bottom;
                Bounds bounds = mNativeBounds;
                if (mNi.modelToScreen(mWriteDocument.getDocId(), false, bounds)) {
                    left = bounds.getLeft();
                    top = bounds.getTop();
                    bottom = bounds.getBottom();
                    canvas.drawLine(left, top, left, bottom, mSelectionBoundLineP);
                    
                    canvas.save();
                    canvas.translate(left - mBlankAreaSize, bottom);
                    mRightImg.draw(canvas);
                    canvas.restore();
                }
                
                if (mNi.modelToScreen(mWriteDocument.getDocId(), true, bounds)) {
                    left = bounds.getLeft();
                    top = bounds.getTop();
                    bottom = bounds.getBottom();
                    canvas.drawLine(left, top, left, bottom, mSelectionBoundLineP);
                    
                    canvas.save();
                    canvas.translate(left - mWidth + mBlankAreaSize, bottom);
                    mLeftImg.draw(canvas);
                    canvas.restore();
                }
            }
        }
    }
    
    /**
     * Checks whether the left handler is visible on screen.
     * @return boolean, true : visible, false : not visible
     */
    public boolean isVisibleLeft() {
        return isVisible(true);
    }
    
    /**
     * Checks whether the right handler is visible on screen.
     * @return boolean, true : visible, false : not visible
     */
    public boolean isVisibleRight() {
        return isVisible(false);
    }
    
    /**
     * Checks whether the given handler is visible on screen.
     * @param isLeft boolean, whether the handler is the left one
     * @return boolean, true : visible, false : not visible
     */
    protected boolean isVisible(boolean isLeft) {
        // Returns false when the end cannot be mapped. Otherwise the end's bounds, shifted by the
        // visible rectangle's origin, must overlap that rectangle; Rect.intersects uses strict
        // comparisons, so bounds that only touch its edge count as not visible.
        Bounds bounds = mNativeBounds;
        if(!mNi.modelToScreen(mWriteDocument.getDocId(), isLeft, bounds)) {
                return false;
        }
        
        Rect visibleRect = WriteUtils.getVisibleBounds(mWriteView);
        bounds.moveBy(visibleRect.left, visibleRect.top);

        return visibleRect.intersects(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    protected void initSelectionHandlerImage() {
        // Takes the theme's text selection handle drawables, index 0 for left and 1 for right.
        // Each is sized to its intrinsic width and height at 0,0, so translating the canvas is
        // enough to position it.
        TypedArray arr = mWriteActivity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.textSelectHandleLeft, android.R.attr.textSelectHandleRight });
        mLeftImg = arr.getDrawable(0);
        mLeftImg.setBounds(0, 0, mLeftImg.getIntrinsicWidth(), mLeftImg.getIntrinsicHeight());
        mRightImg = arr.getDrawable(1);
        mRightImg.setBounds(0, 0, mRightImg.getIntrinsicWidth(), mRightImg.getIntrinsicHeight());
    }
    
    public void updateSelectionState(SelectionState ss){
        // Only ON_LEFT and ON_RIGHT are kept; any other state, null included, becomes ON_RIGHT.
        // After the first call, drawSingleHandler therefore never sees null.
        if (ss==SelectionState.ON_LEFT||
                        ss==SelectionState.ON_RIGHT) {
            mLastSelectionState = ss;
        } else {
            mLastSelectionState = SelectionState.ON_RIGHT;
        }
        
    }
    

    /**
     * @return SelectionState, the last selection state
     */
    public SelectionState getLastSelectionState(){
        // Null until updateSelectionState is first called.
        return mLastSelectionState;
    }
}
