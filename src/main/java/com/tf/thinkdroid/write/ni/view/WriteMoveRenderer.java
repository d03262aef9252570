/*
 * Draws a cheap frame while the document is scrolling, instead of rendering the content again.
 * Each frame fills the view background, paints the on-screen page rectangles, then draws the last
 * rendered active bitmap shifted by the distance moved since the position saved by
 * saveCurrentPosition. Each draw that sees a big enough move re-arms a delayed main-thread
 * message. When that message fires, either the default renderer redraws the full screen or the
 * fling renderer's drawLastBitmap builds a new frame in the buffered bitmap and swaps it in. It
 * then sets the full-bitmap flag and invalidates the view.
 */
package com.tf.thinkdroid.write.ni.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tf.ni.Bounds;
import com.tf.ni.Position;
import com.tf.thinkdroid.write.ni.WriteBitmapInfo;
import com.tf.thinkdroid.write.ni.WriteDocument;
import com.tf.thinkdroid.write.ni.viewer.AbstractWriteActivity;

import java.util.ArrayList;

/**
 * A renderer class that renders a document on moving to display on screen.
 */
public class WriteMoveRenderer extends AbstractWriteContentRenderer {
    
    //===============================================================
    // static
    //===============================================================

    /**
     * debug mode
     */
    private static final boolean DEBUG = false;

    /**
     * tag
     */
    private static final String TAG = "WriteMoveRenderer";
    
    //===============================================================
    // fields
    //===============================================================
    
    /**
     * rect framework
     */
    private Rect src = new Rect();
    
    /**
     * rect framework
     */
    private RectF dst = new RectF();
    
    /**
     * Position object to cache current position
     */
    private Position curPos = new Position();
    
    /**
     * package Activity
     */
    private AbstractWriteActivity mWriteActivty;
    
    /**
     * under scroll pagebounds
     */
    private ArrayList<Bounds> mPageBoundsList;
    
    private Paint mPagePaint;
    
    private Handler mMessageHandler;
    
    private WriteBitmapInfo mWriteBitmapInfo;

    private float mOldX;
    
    private float mOldY;
    
    private Paint mPaint;
    
    //===============================================================
    // Constructor
    //===============================================================
    
    /**
     * Constructor
     */
    public WriteMoveRenderer(WriteBitmapInfo writeBitmap) {
        // Shared with other renderers: it holds the active and buffered bitmaps, the position the
        // active bitmap was rendered at, and the full-bitmap flag.
        mWriteBitmapInfo = writeBitmap;
        mPageBoundsList = new ArrayList<Bounds>();
        mPagePaint = new Paint();
        mPagePaint.setColor(Color.WHITE);
        mPagePaint.setStyle(Style.FILL);
        // Bound to the main looper so the delayed redraw always runs on the UI thread, whichever
        // thread calls draw.
        mMessageHandler = new Handler(Looper.getMainLooper(), new MessageCallback());
    }
    
    //===============================================================
    // methods
    //===============================================================
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setInvalidRect(int left, int top, int right, int bottom) {
    }
    
    /**
     * Example: active bitmap rendered at y=100 and current y=140 gives dy=40, so the bitmap is
     * drawn 40 pixels higher and the content follows the scroll.
     */
    @Override
    protected void draw(Canvas cv, int bWidth, int bHeight) {
        writeInterface.getPosition(document, curPos);
        Position prevPos = mWriteBitmapInfo.getActivePos();
        float dx = curPos.x - prevPos.x;
        float dy = curPos.y - prevPos.y;
        
        // Order matters: background first, then page rectangles, then the shifted bitmap on top,
        // so the strip the bitmap no longer covers shows blank pages rather than old pixels.
        cv.drawColor(writeInterface.getDocumentViewBackgroundColor(document.getDocType(), document.getDocId()));
        
        // The list is reused every frame and cleared first, so only this frame's page bounds are
        // painted.
        mPageBoundsList.clear();
        writeInterface.getPageBoundsListInScreen(document.getDocId(), mPageBoundsList, false);
        if (mPageBoundsList.size() > 0) {
            int backgroundColor = writeInterface.getDocumentBackgroundColor(document.getDocType(), document.getDocId());
            mPagePaint.setColor(backgroundColor);
            for (Bounds bounds : mPageBoundsList) {
                cv.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom, mPagePaint);
            }
        }
        
        // The destination is the full bitmap rectangle moved by the negative delta.
        src.set(0, 0, bWidth, bHeight);
        dst.set(src);
        dst.offset(-dx, -dy);
        Bitmap bitmap = mWriteBitmapInfo.getActiveBitmap();
        cv.drawBitmap(bitmap, src, dst, null);
        
        // schedule a full redraw once the position moved noticeably
        if (isOccurredGap(mOldX, curPos.x, 3) || isOccurredGap(mOldY, curPos.y, 3)) {
            // Removing before re-sending keeps only one pending redraw; continued movement keeps
            // pushing it 300 ms later, so it fires once motion settles.
            mMessageHandler.removeMessages(39030);
            mMessageHandler.sendEmptyMessageDelayed(39030, 300);
        }
        // Remembers the last drawn position, so the next gap check compares against the previous
        // frame rather than the saved start.
        mOldX = curPos.x;
        mOldY = curPos.y;
    }
    
    /**
     * When the full-bitmap flag is set, the call clears it and returns without drawing. Otherwise
     * it renders a frame into the buffered bitmap at the active bitmap's size, then switches the
     * bitmaps.
     */
    public void drawLastBitmap() {
        if (mWriteBitmapInfo.isDrawFullBitmap()) {
            mWriteBitmapInfo.setDrawFullBitmap(false);
            return;
        }
        
        Bitmap activeBitmap = mWriteBitmapInfo.getActiveBitmap();
        Bitmap buffered = mWriteBitmapInfo.getBufferedBitmap();
        Canvas canvas = new Canvas(buffered);
        draw(canvas, activeBitmap.getWidth(), activeBitmap.getHeight());
        mWriteBitmapInfo.switchActiveBitmap();
    }
    
    @Override
    public void setDocument(WriteDocument document) {
        super.setDocument(document);
        // The document passed in must also be an AbstractWriteActivity, or this cast throws
        // ClassCastException.
        mWriteActivty = (AbstractWriteActivity)document;
    }
    
    /**
     * Writes the current position into the active position object in place, making it the
     * reference point for dx and dy in draw.
     */
    public void saveCurrentPosition() {
        Position prevPos = mWriteBitmapInfo.getActivePos();
        writeInterface.getPosition(document, prevPos);
    }
    
    public void removeMessage() {
        // Cancels any pending delayed full redraw.
        mMessageHandler.removeMessages(39030);
    }
    
    private class MessageCallback implements Handler.Callback {
        
        @Override
        public boolean handleMessage(Message msg) {
            // Skips the redraw while the activity is finishing.
            if(mWriteActivty.isFinishing()) {
                return false;
            }
            
            switch (msg.what) {
                case 39030:
                    Log.d(TAG, "MESSAGE_DRAW_FULL_BITMAP");
                    WriteView writeView = mWriteActivty.getWriteView();
                    // draw mode 3 redraws the full screen and resets the mode to 1
                    if (writeView.getPreContentDrawMode() == 3) {
                        mWriteBitmapInfo.getDefaultRenderer().drawFullScreenBitmap();
                        writeView.setPreContentDrawMode(1);
                    } else {
                        mWriteBitmapInfo.getFlingRenderer().drawLastBitmap();
                    }
                    // Set after either redraw path, so the next drawLastBitmap call is skipped
                    // once.
                    mWriteBitmapInfo.setDrawFullBitmap(true);
                    writeView.invalidate();
                    // Returning false lets the Handler also run its own handleMessage.
                    return false;
                
                default:
                    return false;
            }
        }
    }
}
