package com.tf.thinkdroid.pdf.pdf;

import android.graphics.Bitmap;

import com.tf.thinkdroid.pdf.render.ImageResult;

/**
 * An image of a page (an image XObject): its stream, size and colour parameters, and the bitmap
 * it was decoded into.
 */
public final class ImageXObject {
    final PdfInput source;
    final int width;
    final int height;
    final ImageColorSpace params;
    private ImageResult image;

    ImageXObject(PdfInput source, int width, int height, ImageColorSpace params, int[] colorKey, boolean imageMask,
                 boolean inverted, int bitsPerComponent, PdfInput softMask, int sourceWidth, int sourceHeight) {
        this.source = source;
        this.width = width;
        this.height = height;
        this.params = params;
    }

    void setBitmap(ImageResult image) {
        this.image = image;
    }

    public Bitmap getBitmap() {
        return image != null ? image.bitmap : null;
    }

    /** Whether the image has a bitmap to draw. */
    public boolean ensureDecoded() {
        return getBitmap() != null;
    }
}
