/*
 * Gives LineStyleRenderer an Android surface: its overrides set the stroke, colour and hatch on
 * one shared Paint and draw segments and outlines on target. A hatch is painted into a
 * BitmapBuffer and then tiled by a BitmapShader, so every later stroke uses the pattern until
 * setHatch(null). Since every setter changes the same paint, each one stays in force for all lines
 * drawn after it.
 */
package com.tf.thinkdroid.calcchart.view.chart;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Shader;

import com.tf.cvchart.view.abs.LineStyleRenderer;
import com.tf.drawing.ShapeContainer;

import java.awt.Shape;

/**
 * Draws a chart's styled lines (dashes, widths and the hatched line patterns) on an Android
 * canvas; the hatches come from an 8 by 8 bitmap tiled along the line.
 */
public class AndroidLineStyleRenderer extends LineStyleRenderer<Canvas, Bitmap> {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** @param fillContext the sheet's drawing; the lines come with their colours resolved */
    public AndroidLineStyleRenderer(ShapeContainer fillContext) {
        paint.setStyle(Paint.Style.STROKE);
        // Butt caps keep each dash exactly as long as its interval, and round joins smooth the
        // corners of outlines.
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected PixelBuffer<Canvas, Bitmap> createSurface() {
        return new BitmapBuffer();
    }

    @Override
    protected void drawLineSegment(double x1, double y1, double x2, double y2) {
        target.drawLine((float) x1, (float) y1, (float) x2, (float) y2, paint);
    }

    @Override
    protected void setStroke(float width, float[] pattern) {
        paint.setStrokeWidth(width);
        if (pattern == null) {
            paint.setPathEffect(null);
        } else {
            // Dash lengths scale with the width but never shrink below the pattern: {3, 1} at
            // width 2 gives dashes of 6 and gaps of 2, and at width 0.5 stays {3, 1}.
            float[] intervals = new float[pattern.length];
            for (int i = 0; i < pattern.length; i++) {
                intervals[i] = pattern[i] * Math.max(1f, width);
            }
            paint.setPathEffect(new DashPathEffect(intervals, 0));
        }
    }

    /** Sets the colour of the line. */
    @Override
    protected void setColor(int color) {
        // Forcing the top byte makes every colour fully opaque, whatever alpha it carried.
        paint.setColor(0xFF000000 | color);
    }

    @Override
    protected void strokeOutline(Shape s) {
        target.drawPath(ChartCanvas.toPath(s), paint);
    }

    /** Draws with the hatch of the pixels, or with the plain colour for null. */
    @Override
    protected void setHatch(Bitmap pixels) {
        paint.setShader(pixels == null ? null
                : new BitmapShader(pixels.copy(Bitmap.Config.ARGB_8888, false), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }

    @Override
    public void setAntialias(boolean antiAlias) {
        paint.setAntiAlias(antiAlias);
    }

    /** The 8 by 8 hatch: emptied by clear, coloured by setPixelColor, dotted by setPixel. */
    static final class BitmapBuffer extends PixelBuffer<Canvas, Bitmap> {

        /**
         * The opaque colour of the next dots.
         */
        private int pen;

        @Override
        protected Bitmap allocatePixels(int width, int height) {
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        @Override
        protected Canvas wrapSurface(Bitmap pixels) {
            return new Canvas(pixels);
        }

        /** Clears the hatch (-1: transparent). */
        @Override
        public void clear(int color) {
            // -1 leaves the tile fully transparent; Mode.SRC replaces the pixels instead of
            // blending onto them.
            surface.drawColor(color == -1 ? 0 : 0xFF000000 | color, android.graphics.PorterDuff.Mode.SRC);
        }

        /** The colour of the dots set next. */
        @Override
        public void setPixelColor(int color) {
            pen = 0xFF000000 | color;
        }

        /** Sets the dot at (x, y) when it lies in the hatch. */
        @Override
        public void setPixel(int x, int y) {
            // Points off the 8 by 8 tile are ignored; the half-pixel shift centres the point on
            // its pixel so exactly that pixel is set.
            if (x >= 0 && y >= 0 && x < 8 && y < 8) {
                Paint dot = new Paint();
                dot.setColor(pen);
                surface.drawPoint(x + 0.5f, y + 0.5f, dot);
            }
        }

        @Override
        protected int getSurfaceWidth(Bitmap pixels) {
            return pixels.getWidth();
        }

        @Override
        protected int getSurfaceHeight(Bitmap pixels) {
            return pixels.getHeight();
        }
    }
}
