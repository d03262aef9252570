/*
 * Draws the selection decoration for a shape in the write viewer: a straight line with a handle
 * bitmap at each end for line shapes, and a highlight box for other shapes. init must run first,
 * since it loads the handle bitmaps, sets the handle radius and creates the line paint that the
 * draw methods read. Both draw methods use the selected shape's box in mTarget, draw only while a
 * shape is selected, and rotate the canvas about the shape's centre inside a save/restore pair so
 * the rotation does not reach later drawing.
 */
package com.tf.thinkdroid.write.ni.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.tf.drawing.util.ShapeKeyUtils;
import com.tf.ni.NativeInterface;
import com.tf.thinkdroid.common.util.SelectionHighlight;
import com.tf.thinkdroid.write.ni.R;
import com.tf.thinkdroid.write.ni.WriteInterface;
import com.tf.thinkdroid.write.ni.ui.ShapeInfo;
import com.tf.thinkdroid.write.ni.util.WriteUtils;
import com.tf.thinkdroid.write.ni.viewer.AbstractWriteActivity;

public class WriteViewerShapeSelectionHandler extends ViewerShapeSelectionHandler {

    /**
     * Half the resize handle bitmap's height, used as the smallest half-size that
     * drawShapeSelector gives a highlighted box.
     */
    private int mHandleRadius;
    private Bitmap mHandlerImg;
    private Bitmap mLineShapeHandlerImg;
    private final int HANDLER_LINE_COLOR = 0xFF005247;
    private Paint mLineShapeSelectionPaint;

    /**
     * contructor
     * @param writeActivity 
     */
    public WriteViewerShapeSelectionHandler(AbstractWriteActivity writeActivity) {
        super(writeActivity);
    }

    /**
     * Initializes
     * @param writeViewerActivity
     */
    protected void init(AbstractWriteActivity writeViewerActivity) {
        final Resources resource = writeViewerActivity.getResources();
        SelectionHighlight.init(writeViewerActivity);
        mWriteInterface = (WriteInterface)NativeInterface.getInstance();
        mWriteActivity = writeViewerActivity;
        mTarget = new ShapeInfo();
        mIsVisible = true;
        mIsShapeSelected = false;
        mHandlerImg = BitmapFactory.decodeResource(resource, R.drawable.btn_handler_resize);
        mHandleRadius = mHandlerImg.getHeight()/2;

        final float density = resource.getDisplayMetrics().density;
        // The line shape has its own handler image.

    	mLineShapeHandlerImg = BitmapFactory.decodeResource(resource, R.drawable.btn_handler_fixed);
        mLineShapeSelectionPaint = new Paint();
        mLineShapeSelectionPaint.setAntiAlias(true);
        mLineShapeSelectionPaint.setStyle(Paint.Style.STROKE);
        mLineShapeSelectionPaint.setColor(HANDLER_LINE_COLOR);
        // One density-independent pixel, so the line keeps the same visual width on all screens.
        mLineShapeSelectionPaint.setStrokeWidth(1f * density);
        mLineShapeSelectionPaint.setStrokeCap(Paint.Cap.BUTT);
    }

    /**
     * Returns rotation degree of a shape 
     * @param shapeInfo
     * @return
     */
    private float getShapeRotation( ShapeInfo shapeInfo ) {
        // Shape types for which ShapeKeyUtils reports flip independence use their stored angle
        // unchanged; for the others, flipping both ways adds 180 and flipping only vertically
        // subtracts 180, so an angle of 30 with both flips becomes 210 before normalizeAngle.
        if (ShapeKeyUtils.isFlipIndependent(shapeInfo.mType)) {
            return shapeInfo.mDeg;
        } else {
            float rot = shapeInfo.mDeg;
            if(shapeInfo.mFlipH && shapeInfo.mFlipV) {
                rot += 180;
            } else if(shapeInfo.mFlipV) {
                rot -= 180;
            }
            rot = (float) WriteUtils.normalizeAngle(rot);
            return rot;
        }
    }

    /**
     * Draws a line shape selector on the canvas.
     * @param canvas
     */
    protected void drawLineShapeSelector(Canvas canvas) {
        if (mIsShapeSelected) {
            float startX = 0, startY = 0, endX = 0, endY = 0;       //     startX, startY
            startX = mTarget.mX;                                    //             ----------
            startY = mTarget.mY;                                    //             |        |
            endX = mTarget.mX + mTarget.mW;                         //             |        |
            endY = mTarget.mY + mTarget.mH;                         //             ----------
                                                                    //                     endX, endY
            if ( mTarget.mFlipH ) {
                float temp = startX; startX = endX; endX = temp;
            }
            if ( mTarget.mFlipV ) {
                float temp = startY; startY = endY; endY = temp;
            }

            float rotation = getShapeRotation(mTarget);
            // Half the fixed handle's height, subtracted from each end point so the bitmap is
            // drawn centred on it.
            int HANDLER_W = mLineShapeHandlerImg.getHeight()/2;
            
            final Paint paint = mLineShapeSelectionPaint;
            canvas.save();
            canvas.rotate(rotation, (startX + endX) * 0.5f, (startY + endY) * 0.5f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(HANDLER_LINE_COLOR);
            canvas.drawLine(startX, startY, endX, endY, paint);
            paint.setFilterBitmap(true);
            canvas.drawBitmap(mLineShapeHandlerImg, startX - HANDLER_W, startY - HANDLER_W, paint);
            canvas.drawBitmap(mLineShapeHandlerImg, endX - HANDLER_W, endY - HANDLER_W, paint);
            canvas.restore();
        }
    }

    /**
     * Draws shape for usual shape type.
     * @param canvas
     */
    protected void drawShapeSelector( Canvas canvas ) {
        if (mIsShapeSelected) {
            float shapeLeft = mTarget.mX;
            float shapeTop = mTarget.mY;
            float shapeRight = mTarget.mX + mTarget.mW;
            float shapeBottom = mTarget.mY + mTarget.mH;

            // A box narrower than two handle radii is widened evenly on both sides; for width 10
            // and radius 12, the remaining width is -14, so left moves out by 7 and right by 7,
            // giving width 24.
            float widthRemained = shapeRight - shapeLeft - mHandleRadius * 2.0f;
            if (widthRemained < 0) {
                float moveX = widthRemained * 0.5f;

                shapeLeft += moveX;
                shapeRight -= moveX;
            }

            float heightRemained = shapeBottom - shapeTop - mHandleRadius * 2.0f;
            if (heightRemained < 0) {
                float moveY = heightRemained * 0.5f;

                shapeTop += moveY;
                shapeBottom -= moveY;
            }

            // The centre is taken after any widening, which keeps it at the shape's original
            // midpoint since both sides move by the same amount.
            float centerX = (shapeRight - shapeLeft) * 0.5f + shapeLeft;
            float centerY = (shapeBottom - shapeTop) * 0.5f + shapeTop;

            canvas.save();

            // Uses the stored angle directly, without the flip adjustment applied to line shapes.
            canvas.rotate(mTarget.mDeg, centerX, centerY);

            SelectionHighlight.drawObjectSelection(canvas, (int)shapeLeft, (int)shapeTop, (int)shapeRight, (int)shapeBottom);

            canvas.restore();
        }
    }

}
