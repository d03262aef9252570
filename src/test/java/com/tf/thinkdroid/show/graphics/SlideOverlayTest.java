/*
 * Reads a sample presentation through the XML filter, draws its first slide with SlideOverlay onto
 * a bitmap the size of a 10 by 7.5 inch slide, and checks chosen pixels against the colour of each
 * kind of shape. Every sample point is given in inches and scaled by ActivityReleaser.dpi, so the
 * checks hold at whatever density the runtime reports. At 96 pixels an inch, for example, the
 * bitmap is 960 by 720 and the rectangle's point (2.8in, 1.85in) is pixel (269, 178).
 */
package com.tf.thinkdroid.show.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.tf.show.doc.ShowDoc;
import com.tf.show.filter.xml.im.SamplePresentation;
import com.tf.show.filter.xml.im.XmlShowFilter;
import com.tf.thinkdroid.common.app.ActivityReleaser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics mode makes Canvas calls really paint the bitmap, and the pixel checks below
 * depend on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class SlideOverlayTest {

    /** The first slide of a POI-made .pptx drawn onto a bitmap: shapes, lines, text, group, picture, gradient, freeform. */
    @Test
    public void drawsSlideShapesAndText() throws Exception {
        ShowDoc doc = XmlShowFilter.read(new ByteArrayInputStream(SamplePresentation.bytes()), new ShowDoc());
        float px = ActivityReleaser.dpi; // pixels an inch
        Bitmap b = Bitmap.createBitmap(Math.round(10 * px), Math.round(7.5f * px), Bitmap.Config.ARGB_8888);
        boolean done = new SlideOverlay(RuntimeEnvironment.getApplication()).draw(new Canvas(b), doc.getSlide(0), false);
        // Setting the show.png system property saves the drawn slide as a PNG. This runs before
        // the asserts, so a failing run still leaves the image.
        String out = System.getProperty("show.png");
        if (out != null) {
            try (FileOutputStream f = new FileOutputStream(new File(out))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, f);
            }
        }
        assertTrue(done);
        // background white; the rectangle's fill near its bottom right corner (1in..3in, 1in..2in)
        assertEquals(0xFFFFFFFF, b.getPixel(Math.round(0.5f * px), Math.round(0.5f * px)));
        // The pixel is sampled near the bottom right, so the rectangle's text at its top left
        // can't tint it.
        assertEquals(0xFF4472C4, b.getPixel(Math.round(2.8f * px), Math.round(1.85f * px)));
        // the ellipse's centre (4in..6in, 1in..2.5in) green, its bounding box corner white
        assertEquals(0xFF70AD47, b.getPixel(Math.round(5f * px), Math.round(1.75f * px)));
        // The point (4.05in, 1.05in) is inside the ellipse's box but outside its curve, so an
        // ellipse filled as a rectangle fails here.
        assertEquals(0xFFFFFFFF, b.getPixel(Math.round(4.05f * px), Math.round(1.05f * px)));
        // the group's diamond (2.5in..4in, 4.5in..6in) magenta at its centre
        assertEquals(0xFFFF00FF, b.getPixel(Math.round(3.25f * px), Math.round(5.25f * px)));
        // the picture (5in..7in, 4in..6in): red top half, blue bottom half
        assertEquals(0xFFE03020, b.getPixel(Math.round(6f * px), Math.round(4.5f * px)));
        assertEquals(0xFF2050C0, b.getPixel(Math.round(6f * px), Math.round(5.5f * px)));
        // the gradient (8in..9in, 4in..6in): red at its left, blue at its right
        int left = b.getPixel(Math.round(8.05f * px), Math.round(5f * px));
        int right = b.getPixel(Math.round(8.95f * px), Math.round(5f * px));
        // Shifting by 16 and masking keeps the red byte, and masking alone keeps the blue one. The
        // checks use ranges rather than exact colours to allow for the blend 0.05in in from each
        // end.
        assertTrue(((left >> 16) & 0xFF) > 0xD0 && (left & 0xFF) < 0x30);
        assertTrue(((right >> 16) & 0xFF) < 0x30 && (right & 0xFF) > 0xD0);
        // the freeform triangle (9in..10in, 1in..2in, pointing down): filled at its centre, not at
        // its bottom corners
        assertEquals(0xFF00B0F0, b.getPixel(Math.round(9.5f * px), Math.round(1.3f * px)));
        // A downward triangle's sides meet at the bottom centre, so the bottom-left point of its
        // box stays background.
        assertEquals(0xFFFFFFFF, b.getPixel(Math.round(9.1f * px), Math.round(1.9f * px)));
        // white text over the rectangle: some pixels of "Hello" are light
        int light = 0;
        for (int x = Math.round(1.1f * px); x < Math.round(2f * px); x++) {
            for (int y = Math.round(1.05f * px); y < Math.round(1.5f * px); y++) {
                // Only the blue byte is tested. The fill's blue is 0xC4, below 0xE0, so only
                // near-white text pixels are counted.
                if ((b.getPixel(x, y) & 0xFF) > 0xE0) {
                    light++;
                }
            }
        }
        assertTrue("text drawn", light > 20);
    }
}
