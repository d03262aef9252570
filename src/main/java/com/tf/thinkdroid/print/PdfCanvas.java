/*
 * Wraps a page canvas so that renderers can tell PDF output apart by its type, while every
 * overridden transform, clip, save-stack, text, shape, bitmap and picture call is forwarded
 * unchanged to the wrapped canvas. The wrapper keeps no state besides the target, so the size,
 * save count and clip it reports are the target's. Only overridden methods reach the target; any
 * other Canvas method acts on this object's own empty base canvas, so a drawing call that
 * renderers start to use needs an override here.
 */
package com.tf.thinkdroid.print;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A canvas for PDF pages (printing and export): it draws into the page's canvas and marks the
 * output as PDF, so that the renderers draw directly instead of through cached pictures and
 * bitmaps.
 */
public class PdfCanvas extends Canvas {

    /**
     * All drawing state lives in the target; the base Canvas that this class extends is built by
     * the implicit no-argument super() call, an empty raster canvas with no bitmap.
     */
    private final Canvas target;

    /**
     * The target is neither null-checked nor copied, so every forwarded call throws if it is null.
     */
    public PdfCanvas(Canvas target) {
        this.target = target;
    }

    @Override
    public int getWidth() {
        // Size queries report the target's size, so layout code measures the real output and not
        // the empty base canvas.
        return target.getWidth();
    }

    @Override
    public int getHeight() {
        return target.getHeight();
    }

    @Override
    public int save() {
        // Saves land on the target's stack, so a save made through the wrapper can be restored
        // through it or through the target, and CanvasHelper.begin and end behave as they do on a
        // plain canvas.
        return target.save();
    }

    @Override
    public void restore() {
        target.restore();
    }

    @Override
    public void restoreToCount(int saveCount) {
        // The count to restore to comes from save or getSaveCount here, which are both the
        // target's counts.
        target.restoreToCount(saveCount);
    }

    @Override
    public int getSaveCount() {
        return target.getSaveCount();
    }

    @Override
    public void translate(float dx, float dy) {
        // Transforms stack onto whatever matrix the target already holds.
        target.translate(dx, dy);
    }

    @Override
    public void scale(float sx, float sy) {
        target.scale(sx, sy);
    }

    @Override
    public void rotate(float degrees) {
        target.rotate(degrees);
    }

    @Override
    public void concat(Matrix matrix) {
        target.concat(matrix);
    }

    @Override
    public void setMatrix(Matrix matrix) {
        // setMatrix replaces the target's current matrix outright, where concat multiplies onto
        // it.
        target.setMatrix(matrix);
    }

    @Override
    public boolean clipRect(RectF rect) {
        // Each clipRect overload is forwarded separately because Canvas picks the overload by
        // argument type; one left out would clip the base canvas instead.
        return target.clipRect(rect);
    }

    @Override
    public boolean clipRect(Rect rect) {
        return target.clipRect(rect);
    }

    @Override
    public boolean clipRect(float left, float top, float right, float bottom) {
        return target.clipRect(left, top, right, bottom);
    }

    @Override
    public boolean clipRect(int left, int top, int right, int bottom) {
        return target.clipRect(left, top, right, bottom);
    }

    @Override
    public boolean clipPath(Path path) {
        return target.clipPath(path);
    }

    @Override
    public boolean getClipBounds(Rect bounds) {
        // Fills bounds with the target's clip in local coordinates and returns false when that
        // clip is empty.
        return target.getClipBounds(bounds);
    }

    @Override
    public void drawColor(int color) {
        target.drawColor(color);
    }

    @Override
    public void drawRect(float left, float top, float right, float bottom, Paint paint) {
        target.drawRect(left, top, right, bottom, paint);
    }

    @Override
    public void drawRect(RectF rect, Paint paint) {
        target.drawRect(rect, paint);
    }

    @Override
    public void drawRect(Rect r, Paint paint) {
        target.drawRect(r, paint);
    }

    @Override
    public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
        target.drawLine(startX, startY, stopX, stopY, paint);
    }

    @Override
    public void drawLines(float[] pts, Paint paint) {
        target.drawLines(pts, paint);
    }

    @Override
    public void drawPath(Path path, Paint paint) {
        target.drawPath(path, paint);
    }

    @Override
    public void drawCircle(float cx, float cy, float radius, Paint paint) {
        target.drawCircle(cx, cy, radius, paint);
    }

    @Override
    public void drawOval(RectF oval, Paint paint) {
        target.drawOval(oval, paint);
    }

    @Override
    public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
        target.drawArc(oval, startAngle, sweepAngle, useCenter, paint);
    }

    @Override
    public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
        target.drawRoundRect(rect, rx, ry, paint);
    }

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
        // Text is forwarded as text calls so that the target can keep it as text; the four
        // drawText overloads are each listed because the overload is chosen by argument type.
        target.drawText(text, x, y, paint);
    }

    @Override
    public void drawText(String text, int start, int end, float x, float y, Paint paint) {
        target.drawText(text, start, end, x, y, paint);
    }

    @Override
    public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
        target.drawText(text, index, count, x, y, paint);
    }

    @Override
    public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
        target.drawText(text, start, end, x, y, paint);
    }

    @Override
    public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount, float x, float y,
            boolean isRtl, Paint paint) {
        // The context range and isRtl pass through untouched, so the target shapes the run itself.
        target.drawTextRun(text, index, count, contextIndex, contextCount, x, y, isRtl, paint);
    }

    @Override
    public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x, float y,
            boolean isRtl, Paint paint) {
        target.drawTextRun(text, start, end, contextStart, contextEnd, x, y, isRtl, paint);
    }

    @Override
    public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
        // Bitmaps are forwarded with their paint, so the paint's filter and alpha apply in the
        // target.
        target.drawBitmap(bitmap, left, top, paint);
    }

    @Override
    public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
        target.drawBitmap(bitmap, src, dst, paint);
    }

    @Override
    public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
        target.drawBitmap(bitmap, src, dst, paint);
    }

    @Override
    public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
        target.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    public void drawPicture(Picture picture) {
        // Pictures are played onto the target; the overloads taking dst scale the picture into
        // that box.
        target.drawPicture(picture);
    }

    @Override
    public void drawPicture(Picture picture, RectF dst) {
        target.drawPicture(picture, dst);
    }

    @Override
    public void drawPicture(Picture picture, Rect dst) {
        target.drawPicture(picture, dst);
    }
}
