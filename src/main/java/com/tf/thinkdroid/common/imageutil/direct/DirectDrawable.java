/*
 * Drawable that has the native renderer draw its picture data into a bitmap matching its bounds.
 * It keeps that bitmap and draws anew only when the size of the bounds changes.
 */
package com.tf.thinkdroid.common.imageutil.direct;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.seltatec.io.RoBinary;

/**
 * A picture drawn by the native renderer (TFDirectRenderer) into a bitmap of the bounds' size,
 * once for each size.
 */
public final class DirectDrawable extends Drawable {

    private final RoBinary binary;
    private final int type;
    private Bitmap bitmap;

    public DirectDrawable(RoBinary binary, int type) {
        this.binary = binary;
        this.type = type;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        // Empty bounds draw nothing and make no bitmap.
        if (r.width() <= 0 || r.height() <= 0) {
            return;
        }
        if (bitmap == null || bitmap.getWidth() != r.width() || bitmap.getHeight() != r.height()) {
            Bitmap b = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
            // The picture data is copied in full for each new rendering.
            byte[] data = binary.toByteArray();
            // A negative result is a failure. The new bitmap is recycled, any older bitmap stays,
            // nothing is drawn this time, and the next draw tries again.
            if (TFDirectRenderer.drawMemoryIfSupported(type, data, data.length, b, r.width(), r.height(), 1, 1) < 0) {
                b.recycle();
                return;
            }
            bitmap = b;
        }
        // A null source rectangle takes the whole bitmap, which matches the bounds, so it is drawn
        // one to one.
        canvas.drawBitmap(bitmap, null, r, null);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Translucent, since the bitmap has an alpha channel.
        return PixelFormat.TRANSLUCENT;
    }
}
