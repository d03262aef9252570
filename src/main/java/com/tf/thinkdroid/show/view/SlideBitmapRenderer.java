/*
 * Renders one slide into a new bitmap, scaled to fit the requested size along its larger
 * dimension.
 */
package com.tf.thinkdroid.show.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.tf.show.doc.Slide;
import com.tf.thinkdroid.show.ShowUtils;
import com.tf.thinkdroid.show.graphics.SlideOverlay;

import java.awt.Dimension;

public final class SlideBitmapRenderer {

    /**
     * Returns null when the slide is null, when either size is zero or negative, or when the
     * bitmap cannot be allocated. Drawing errors are printed, and the partly drawn bitmap is still
     * returned.
     */
    public static final Bitmap render(SlideOverlay slideOverlay, Slide slide, int width, int height, Bitmap.Config config) {
        
        Bitmap bitmap = null;
        float slideWidth = 0;
        float slideHeight = 0;
        int scaledWidth = 0;
        int scaledHeight = 0;
        // Slide 정보가 없거나 크기가 0 이하이면 null을 반환한다.
        if ((slide != null) && (0 < width) && (0 < height)) {
            Dimension paperSize = slide.getPaperSize();
            slideWidth = ShowUtils.twipsToPixels(paperSize.width);
            slideHeight = ShowUtils.twipsToPixels(paperSize.height);

            float scale;
            // Only the larger requested side fixes the scale, and the other side follows the
            // slide's aspect ratio. Example: a request of 800x600 with a 960x720 pixel slide gives
            // a scale of 0.8333 and a bitmap of 800x600.
            if(width > height){
                scale = (float)width / (float)slideWidth;
            }else{
                scale = (float)height / (float)slideHeight;
            }
            scaledWidth = Math.round(slideWidth * scale);
            scaledHeight = Math.round(slideHeight * scale);
            try {
                bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, config);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                bitmap = null;
            }
        }

        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            canvas.save();
            // Scaling the canvas by rounded size over slide size lets the overlay draw in slide
            // pixels.
            canvas.scale(scaledWidth / slideWidth, scaledHeight / slideHeight);
            try {
                slideOverlay.draw(canvas, slide, false);
            } catch(Exception e) {
                e.printStackTrace();
            }
            canvas.restore();
        }

        return bitmap;
    }
    
}
