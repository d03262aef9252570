/*
 * Robolectric tests cover paging by key and the reflow view in UnifiedRenderScreen, using start,
 * settle, menu, draw and bluePixels from PdfViewerTest. press sends a key and then moves the clock
 * on one frame per posted task, because the scroll it starts moves step by step; settle then waits
 * for the target page. reflowed joins the renderer's reflowed words into one string and checks
 * each word's first box against a width. darkPixels counts near-black pixels to show that text was
 * drawn.
 */
package com.tf.thinkdroid.pdf.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.tf.thinkdroid.pdf.app.PdfViewerTest.bluePixels;
import static com.tf.thinkdroid.pdf.app.PdfViewerTest.draw;
import static com.tf.thinkdroid.pdf.app.PdfViewerTest.menu;
import static com.tf.thinkdroid.pdf.app.PdfViewerTest.settle;
import static com.tf.thinkdroid.pdf.app.PdfViewerTest.start;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;

import com.tf.thinkdroid.pdf.blocker.BlockItem;
import com.tf.thinkdroid.pdf.lib.R;
import com.tf.thinkdroid.pdf.render.IntRect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The PDF viewer's page down key and its reflow view, through UnifiedRenderScreen started by its intent on sample.pdf. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfReflowTest {

    /** Presses the key, and lets the time of the scroll that it starts pass. */
    private static void press(UnifiedRenderScreen screen, int key) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        // the scroll posts its steps one after the other: a frame's time passes between two
        for (int i = 0; i < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            // At 16 ms per task and at most 100 tasks, the scroll gets up to 1.6 s of clock time;
            // the clock moves before each task runs.
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** P2: page down (the view has the keys' focus) shows page 2, whose number the page toast gives; on the last page it stays. */
    @Test
    public void pagesDownByKey() throws Exception {
        UnifiedRenderScreen screen = start("sample.pdf");
        RenderState state = screen.renderView.getRenderState();
        // Key events go to the focused view, so page down reaches the render view only once it has
        // focus.
        screen.renderView.requestFocus();
        press(screen, KeyEvent.KEYCODE_PAGE_DOWN);
        settle(screen, 2);
        assertEquals(2, state.currentPage);
        assertEquals(2, state.renderer.getPageAt(state.scrollPos));
        // The toast gives the current page over the page count.
        assertEquals("2/2", ShadowToast.getTextOfLatestToast());
        // A second page down on the last page must leave both the current page and the page under
        // the scroll position at 2.
        press(screen, KeyEvent.KEYCODE_PAGE_DOWN);
        settle(screen, 2);
        assertEquals(2, state.currentPage);
        assertEquals(2, state.renderer.getPageAt(state.scrollPos));
    }

    /** The words of the page that the view shows reflowed, with the right edge of their boxes. */
    private static String reflowed(RenderState state, int width) {
        StringBuilder words = new StringBuilder();
        for (BlockItem word : state.renderer.reflowed) {
            // Only a word's first box is checked and used for its position.
            IntRect box = word.elements.firstElement();
            // Every word must end within width; a word that goes past it fails here, and the
            // message names the word and where it ends.
            assertTrue(word.text + " ends at " + (box.x + box.width) + " past " + width, box.x + box.width <= width);
            // The first word gets no separator. A word that starts at x 0 opens a new line and is
            // joined with a slash; any other word is joined with a space. So "Second/page" means
            // "page" wrapped to the start of a second line.
            words.append(words.length() == 0 ? "" : box.x == 0 ? "/" : " ").append(word.text);
        }
        return words.toString();
    }

    /** P4: the menu's reflow view shows the page's text alone, laid out at the view's width; the original view shows the page again. */
    @Test
    public void reflowsThePageAndGoesBack() throws Exception {
        UnifiedRenderScreen screen = start("sample.pdf");
        RenderState state = screen.renderView.getRenderState();
        assertTrue(shadowOf(screen).getOptionsMenu().findItem(R.id.tfp_menu_reflow_view).isVisible());
        menu(screen, R.id.tfp_menu_reflow_view);
        settle(screen, 1);
        assertTrue(state.reflowMode);
        // The width the words are checked against is the view's width less four page gaps.
        int width = screen.renderView.getWidth() - 4 * state.renderer.pageGapX;
        assertEquals("Hello PDF", reflowed(state, width));
        Bitmap shown = draw(screen.renderView);
        // No blue pixels means the page itself, with its blue rectangle, is not drawn while in
        // reflow.
        assertEquals("the page's rectangle is not drawn", 0, bluePixels(shown));
        assertTrue("the text is drawn", darkPixels(shown) > 20);
        assertTrue(shadowOf(screen).getOptionsMenu().findItem(R.id.tfp_menu_original_view).isVisible());

        menu(screen, R.id.tfp_menu_original_view);
        settle(screen, 1);
        assertFalse(state.reflowMode);
        // Back in the original view, the renderer is not in page mode either.
        assertFalse(state.renderer.isPageMode());
        assertTrue("the page's blue rectangle is on the screen", bluePixels(draw(screen.renderView)) > 200);
    }

    /** Reflow entered on page 2, then the original view: page 2 stays in view. */
    @Test
    public void leavingReflowKeepsThePage() throws Exception {
        UnifiedRenderScreen screen = start("sample.pdf");
        RenderState state = screen.renderView.getRenderState();
        screen.renderView.requestFocus();
        press(screen, KeyEvent.KEYCODE_PAGE_DOWN);
        settle(screen, 2);
        menu(screen, R.id.tfp_menu_reflow_view);
        settle(screen, 2);
        // Here the bound is the view's full width, not the width less the page gaps used in the
        // other tests.
        assertEquals("Second page", reflowed(state, screen.renderView.getWidth()));
        menu(screen, R.id.tfp_menu_original_view);
        settle(screen, 2);
        assertEquals(2, state.currentPage);
        assertEquals(2, state.renderer.getPageAt(state.scrollPos));
    }

    /** Reflow pages down to page 2, and at 100 % its words take two lines of the view's width. */
    @Test
    public void reflowsTheNextPageZoomed() throws Exception {
        UnifiedRenderScreen screen = start("sample.pdf");
        RenderState state = screen.renderView.getRenderState();
        menu(screen, R.id.tfp_menu_reflow_view);
        screen.renderView.requestFocus();
        press(screen, KeyEvent.KEYCODE_PAGE_DOWN);
        settle(screen, 2);
        int width = screen.renderView.getWidth() - 4 * state.renderer.pageGapX;
        assertEquals("Second page", reflowed(state, width));
        menu(screen, R.id.tfp_menu_zoom);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the zoom list's last item, which the test expects to set reflowZoom to 10000.
        shadowOf(dialog).clickOnItem(dialog.getListView().getAdapter().getCount() - 1);
        settle(screen, 2);
        assertEquals(10000, state.reflowZoom);
        // At that zoom the two words no longer fit on one line: "page" starts a second line at x
        // 0.
        assertEquals("Second/page", reflowed(state, width));
    }

    /** Counts the pixels of the view that are nearly black (text). */
    private static int darkPixels(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                // In an ARGB pixel, blue is the low byte, green is bits 8 to 15 and red is bits 16
                // to 23. A pixel counts as dark only when all three are below 60, so 0xFF202020
                // counts and 0xFF404040 (64 each) does not; alpha is ignored.
                if ((c & 0xFF) < 60 && ((c >> 16) & 0xFF) < 60 && ((c >> 8) & 0xFF) < 60) {
                    count++;
                }
            }
        }
        return count;
    }
}
