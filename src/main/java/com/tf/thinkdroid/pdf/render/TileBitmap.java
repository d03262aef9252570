/*
 * Renders one page into a reusable ARGB bitmap. prepare sizes the bitmap from a byte budget,
 * clears it to white and records the page and its size. draw then paints the render items, scaled
 * from page units to pixels, and for non-original display colours remaps every pixel through a
 * colour matrix. prepare must run before draw, because draw uses the width, height and page size
 * that prepare stores; ready is reset to false by prepare and left for callers to set.
 */
package com.tf.thinkdroid.pdf.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A bitmap a page's display items are drawn into, sized to a byte budget (ARGB, four bytes a
 * pixel) with the page's proportions, in the display colours of the options.
 */
public final class TileBitmap {
    public int page;
    public int width;
    public int height;
    public PageAnnotation options;
    /** Set once the visible page has been drawn into it. */
    public boolean ready;
    private Bitmap bitmap;
    private int pageWidth;
    private int pageHeight;

    /**
     * The size of a page of pageWidth by pageHeight (hundredths of a point) in a bitmap of at most
     * byteLimit bytes: [0] the scale in hundredths of a pixel per point, [1] the width, [2] the
     * height.
     */
    public static int[] scaledSize(int pageWidth, int pageHeight, int byteLimit) {
        // Clamping to 1 keeps the area from being zero, which would divide by zero in the square
        // root below.
        double w = Math.max(pageWidth, 1) / 100.0;
        double h = Math.max(pageHeight, 1) / 100.0;
        // The scale makes width * height * 4 come close to byteLimit. E.g. a 612 x 792 point page
        // (61200 x 79200) with 4,000,000 bytes: sqrt(1,000,000 / 484704) ≈ 1.436, giving 879 x
        // 1137 pixels (3,997,692 bytes) and [0] = 143.
        double scale = Math.sqrt(byteLimit / 4.0 / (w * h));
        int width = Math.max(1, (int) (w * scale));
        int height = Math.max(1, (int) (h * scale));
        return new int[] { (int) (scale * 100), width, height };
    }

    public void prepare(int page, int byteLimit, int pageWidth, int pageHeight, PageAnnotation options) {
        int[] size = scaledSize(pageWidth, pageHeight, byteLimit);
        // The existing bitmap is reused only while it is still alive and exactly the new size;
        // otherwise a new one replaces the reference.
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != size[1] || bitmap.getHeight() != size[2]) {
            bitmap = Bitmap.createBitmap(size[1], size[2], Bitmap.Config.ARGB_8888);
        }
        this.page = page;
        this.width = size[1];
        this.height = size[2];
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.options = options;
        this.ready = false;
        // Clears to white whether the bitmap is new or reused, so pixels from an earlier page
        // never show through.
        bitmap.eraseColor(Color.WHITE);
    }

    /** Draws the items (in points) over the whole bitmap, an annotation's only while the options show them, then maps the colours. */
    public void draw(Vector items) {
        // Without prepare there is no bitmap, and a null list draws nothing; in both cases nothing
        // is remapped either.
        if (bitmap == null || items == null) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        // Items are in points while pageWidth is in hundredths, hence the factor 100. For the page
        // above, 879 * 100 / 61200 ≈ 1.436 pixels per point on x; the max guards against a zero
        // page size.
        canvas.scale(width * 100f / Math.max(pageWidth, 1), height * 100f / Math.max(pageHeight, 1));
        Enumeration e = items.elements();
        while (e.hasMoreElements()) {
            RenderItem item = (RenderItem) e.nextElement();
            // Items with annotationId 0 belong to the page and always draw; annotation items are
            // skipped only when options exist and hide annotations.
            if (item.annotationId == 0 || options == null || !options.annotationsHidden) {
                item.draw(canvas);
            }
        }
        DisplayColors colors = options != null ? options.getColors() : null;
        if (colors != null && !colors.isOriginal()) {
            // white becomes the background, black the foreground, each channel in proportion
            float[] m = new float[20];
            int[] shifts = { 16, 8, 0 };
            for (int c = 0; c < 3; c++) {
                int bg = colors.background >> shifts[c] & 255;
                int fg = colors.foreground >> shifts[c] & 255;
                // Each channel becomes in * (bg - fg) / 255 + fg, so an input of 255 gives bg and
                // an input of 0 gives fg. E.g. bg 0 and fg 255 inverts the channel: 255 becomes 0
                // and 0 becomes 255.
                m[c * 5 + c] = (bg - fg) / 255f;
                m[c * 5 + 4] = fg;
            }
            // Row 3 passes alpha through unchanged; every other alpha entry stays 0.
            m[18] = 1;
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(m)));
            // The filter is applied by drawing a copy back over the bitmap with the filtered
            // paint; the copy is released right after.
            Bitmap source = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            new Canvas(bitmap).drawBitmap(source, 0, 0, paint);
            source.recycle();
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
