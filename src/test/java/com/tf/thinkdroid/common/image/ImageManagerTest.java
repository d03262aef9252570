/*
 * Builds test images in memory with ImageIO, wraps them in TFPicture and passes them to the
 * default ImageManager, then checks the returned drawable's intrinsic size. A PNG goes in
 * unchanged. A BMP has its file header cut off, so only the info header and the pixels remain, and
 * it is passed with 6 as the second constructor argument.
 */
package com.tf.thinkdroid.common.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.seltatec.io.RoBinary;
import com.tf.common.imageutil.TFPicture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** A23: a picture of a document (PNG, or a header-less bitmap) is decoded into a drawable. */
@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest {

    /**
     * Writes a w by h RGB image with one red pixel at (1,1), so w and h must each be at least 2 or
     * setRGB throws.
     */
    private static byte[] image(String format, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        img.setRGB(1, 1, 0xff0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    @Test
    public void picturesOfADocumentAreDecoded() throws Exception {
        ImageManager manager = ImageManager.getDefaultInstance();
        Drawable png = manager.getDrawable(new TFPicture(RoBinary.create(image("png", 300, 200))));
        assertTrue(png instanceof BitmapDrawable);
        assertEquals(300, png.getIntrinsicWidth());
        assertEquals(200, png.getIntrinsicHeight());

        byte[] bmp = image("bmp", 64, 48);
        // Dropping the first 14 bytes removes the BMP file header, which always has that fixed
        // size, and leaves a header-less bitmap.
        byte[] dib = Arrays.copyOfRange(bmp, 14, bmp.length);
        Drawable fromDib = manager.getDrawable(new TFPicture(RoBinary.create(dib), 6));
        assertNotNull(fromDib);
        assertEquals(64, fromDib.getIntrinsicWidth());
        assertEquals(48, fromDib.getIntrinsicHeight());
    }
}
