/*
 * Shows the stroke being drawn: the public path is drawn with strokePaint on every onDraw, and
 * strokePaint takes its colour, alpha, width and cap from the public line fields only when
 * refreshPaint runs. After changing those fields, callers must call refreshPaint; after editing
 * the path, they must call invalidate for the view to show it.
 */
package com.tf.thinkdroid.recognize;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;

/**
 * The view a stroke is drawn on while it is recognized: it shows the path with the stroke paint
 * made from its line settings (refreshPaint), and tells its listener the shape recognized.
 */
public class RecognizeView extends View {

    /** Told of the shape a stroke was recognized as, in view coordinates. */
    public interface OnShapeRecognizedListener {
        void onShapeRecognized(Constants._ShapeType type, RectF coreRect, float rotation, Path shapePath,
                ArrayList<PointF> shapePoints);
    }

    public int lineColor = 0xff000000;
    public int lineAlpha = 0xff;
    public float lineWidth = 3f;
    public Paint.Cap lineCap = Paint.Cap.ROUND;
    public final Path path = new Path();
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RecognizeView(Context context) {
        super(context);
        // The style is set once here; refreshPaint leaves it as STROKE.
        strokePaint.setStyle(Paint.Style.STROKE);
        refreshPaint();
    }

    /** Makes the stroke paint from the line settings. */
    public void refreshPaint() {
        strokePaint.setColor(lineColor);
        // Alpha is set after colour because setColor also takes alpha from the colour's top byte;
        // in the other order lineColor would override lineAlpha.
        strokePaint.setAlpha(lineAlpha);
        strokePaint.setStrokeWidth(lineWidth);
        strokePaint.setStrokeCap(lineCap);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, strokePaint);
    }
}
