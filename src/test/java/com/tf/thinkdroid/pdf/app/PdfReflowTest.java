package com.tf.thinkdroid.pdf.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/** The PDF viewer's paging by key and its reflow, through UnifiedRenderScreen started by its intent on sample.pdf. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfReflowTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Opens a copy of the PDF as another app would, and waits until page 1's bitmap is drawn. */
    private UnifiedRenderScreen start(String name) throws Exception {
        File file = folder.newFile(name);
        Files.copy(new File("src/test/resources/pdf/" + name).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(256);
        UnifiedRenderScreen screen = Robolectric.buildActivity(UnifiedRenderScreen.class, intent).setup().visible().get();
        settle(screen, 1);
        return screen;
    }

    /** Lets the looper and the render thread run until the page's bitmap is there. */
    private static void settle(UnifiedRenderScreen screen, int page) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (int i = 0; i < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            draw(screen.renderView);
            RenderState state = screen.renderView.getRenderState();
            if (state != null && state.document != null && state.renderer != null && state.currentPage == page
                    && state.document.getCachedBitmap(page) != null) {
                break;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap draw(RenderView view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Presses the key, and lets the time of the scroll that it starts pass. */
    private static void press(UnifiedRenderScreen screen, int key) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        // the scroll posts its steps one after the other: a frame's time passes between two
        for (int i = 0; i < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** P2: page down (the view has the keys' focus) shows page 2, whose number the page toast gives; on the last page it stays. */
    @Test
    public void pagesDownByKey() throws Exception {
        UnifiedRenderScreen screen = start("sample.pdf");
        RenderState state = screen.renderView.getRenderState();
        screen.renderView.requestFocus();
        press(screen, KeyEvent.KEYCODE_PAGE_DOWN);
        settle(screen, 2);
        assertEquals(2, state.currentPage);
        assertEquals(2, state.renderer.getPageAt(state.scrollPos));
        assertEquals("2/2", ShadowToast.getTextOfLatestToast());
        press(screen, KeyEvent.KEYCODE_PAGE_DOWN);
        settle(screen, 2);
        assertEquals(2, state.currentPage);
        assertEquals(2, state.renderer.getPageAt(state.scrollPos));
    }
}
