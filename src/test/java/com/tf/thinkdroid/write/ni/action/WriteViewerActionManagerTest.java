/*
 * Checks that a page saved as an image on an xhdpi display is drawn at a size derived from the
 * page bounds, with no density scaling. A stub WriteInterface supplies fixed bounds and records
 * the size it is asked to draw, and the manager writes the image into the cache folder.
 */
package com.tf.thinkdroid.write.ni.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.tf.ni.Bounds;
import com.tf.thinkdroid.common.app.StartApp;
import com.tf.thinkdroid.write.ni.WriteInterface;
import com.tf.thinkdroid.write.ni.viewer.AbstractWriteActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class WriteViewerActionManagerTest {

    /** A page drawn as an image has the fixed size in pixels on a dense display too, not that size in dips. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void pageImageHasTheFixedSizeInPixels() throws Exception {
        StartApp app = new StartApp();
        Activity viewer = app.launch(app.viewIntent(new File("src/test/resources/write/two-pages.txt").getAbsolutePath()));
        final int[] drawn = new int[2];
        WriteInterface pages = new WriteInterface() {
            @Override
            public void getPageBounds(int docId, int page, Bounds out) {
                // Every page reports bounds 60 wide and 1000 high; the assertion below expects ten
                // times these, 600 by 10000.
                out.set(new Bounds(0, 0, 60, 1000));
            }

            @Override
            public void drawPage(int docId, Bitmap bitmap, int page, int w, int h) {
                // The test checks this recorded size after the call returns.
                drawn[0] = w;
                drawn[1] = h;
            }
        };
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        new WriteViewerActionManager((AbstractWriteActivity) viewer, pages).createTempPagesImageFiles(new Integer[] { 0 }, dir.getPath());

        // If the size were taken as dips, xhdpi's factor of two would give 1200 by 20000 instead.
        assertArrayEquals(new int[] { 600, 10000 }, drawn);
        // Page index 0 is written under the one-based name page_1.png.
        assertTrue(new File(dir, "page_1.png").exists());
    }
}
