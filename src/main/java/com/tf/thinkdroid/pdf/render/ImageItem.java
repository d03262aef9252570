/*
 * Draws a decoded image onto a canvas. It clips to the item's clip paths, builds a matrix from the
 * stored integer matrix plus the item's offset, and maps the bitmap's pixels into the unit square,
 * where that matrix places them on the page. prepare only reports whether a bitmap exists, and
 * draw does nothing when the bitmap is missing or recycled.
 */
package com.tf.thinkdroid.pdf.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.tf.thinkdroid.pdf.pdf.PdfImage;

/**
 * An image of a page: the image object and the matrix (in hundredths of page units) that maps
 * the unit square onto the page, row 0 of the image at the top.
 */
public final class ImageItem extends RenderItem {
    public final PdfImage image;
    public final int[] matrix;
    public final float offsetX;
    public final float offsetY;

    public ImageItem(Rect2 bounds, float offsetX, float offsetY, PdfImage image, int[] matrix,
                     Object mask, Object softMask, Object clip) {
        super(bounds);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.image = image;
        this.matrix = matrix;
    }

    /** Whether the image has a bitmap to draw. */
    public boolean prepare(int zoomX, int zoomY) {
        return image.getBitmap() != null;
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap bitmap = image.getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The canvas state is saved so that the clips affect this image alone; restoreToCount
        // undoes them.
        int saved = canvas.save();
        if (clips != null) {
            for (android.graphics.Path clip : clips) {
                canvas.clipPath(clip);
            }
        }
        Matrix m = new Matrix();
        // The stored entries a b c d e f are in hundredths, so 1500 in matrix[0] is a horizontal
        // scale of 15; the offset is added to the translation.
        m.setValues(new float[] { matrix[0] / 100f, matrix[2] / 100f, matrix[4] / 100f + offsetX,
                matrix[1] / 100f, matrix[3] / 100f, matrix[5] / 100f + offsetY, 0, 0, 1 });
        // bitmap pixels onto the unit square, row 0 at y 1
        m.preTranslate(0, 1);
        // Scaling by 1/width and -1/height fits the pixels into a unit square flipped upside down,
        // and the translate above lifts it back into 0..1, so pixel row 0 lands at y 1 and the
        // last row at y 0.
        m.preScale(1f / bitmap.getWidth(), -1f / bitmap.getHeight());
        // Bitmap filtering smooths the image when it is scaled.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, m, paint);
        canvas.restoreToCount(saved);
    }
}
