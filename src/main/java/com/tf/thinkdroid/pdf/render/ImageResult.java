/*
 * Holds a bitmap together with how it may be compressed, its size, its scale and its mask flag,
 * all fixed at construction except the render options. recycle frees the pixels, and getByteCount
 * reports 0 when there is no bitmap.
 */
package com.tf.thinkdroid.pdf.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A bitmap made for a page or an image (a decoded image, a page's cached bitmap), with how it may be stored (format and quality), its size,
 * its scale against the source and whether it is a mask; options are the render options it was
 * drawn with.
 */
public final class ImageResult {
    public final Bitmap bitmap;
    public final Bitmap.CompressFormat format;
    public final int quality;
    public final int width;
    public final int height;
    public final int scaleX;
    public final int scaleY;
    public final boolean mask;
    public PageAnnotation options;

    /** An image whose encoded bytes (PNG or JPEG) are decoded into its bitmap. */
    public ImageResult(byte[] data, int width, int height, int scaleX, int scaleY, boolean mask) {
        // The decoded bitmap is stored as PNG at quality 100. Bytes that cannot be decoded leave
        // the bitmap null, a case that recycle and getByteCount allow for.
        this(BitmapFactory.decodeByteArray(data, 0, data.length), Bitmap.CompressFormat.PNG, 100, width, height,
                scaleX, scaleY, mask);
    }

    public ImageResult(Bitmap bitmap, Bitmap.CompressFormat format, int quality, int width, int height,
                         int scaleX, int scaleY, boolean mask) {
        this.bitmap = bitmap;
        this.format = format;
        this.quality = quality;
        this.width = width;
        this.height = height;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.mask = mask;
    }

    /** Frees the bitmap's pixels. */
    public void recycle() {
        if (bitmap != null) {
            // The field still refers to the freed bitmap afterwards, so it must not be drawn
            // again.
            bitmap.recycle();
        }
    }

    public int getByteCount() {
        return bitmap != null ? bitmap.getByteCount() : 0;
    }
}
