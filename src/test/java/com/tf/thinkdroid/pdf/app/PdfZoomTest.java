/*
 * Drives the PDF viewer with synthetic input and checks the result through the RenderView's
 * RenderState. Each test starts a screen with the shared PdfViewerTest helpers and records the
 * zoom, page rectangle or blue pixel count as a baseline. It then feeds touch events, key events
 * or menu items and calls settle so the screen finishes the change before the assertions run.
 * touch builds single MotionEvents; spread and doubleTap chain them into whole gestures with one
 * down time.
 */
package com.tf.thinkdroid.pdf.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.tf.thinkdroid.pdf.app.PdfViewerTest.bluePixels;
import static com.tf.thinkdroid.pdf.app.PdfViewerTest.draw;
import static com.tf.thinkdroid.pdf.app.PdfViewerTest.menu;
import static com.tf.thinkdroid.pdf.app.PdfViewerTest.settle;
import static com.tf.thinkdroid.pdf.app.PdfViewerTest.start;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tf.thinkdroid.pdf.lib.R;
import com.tf.thinkdroid.pdf.render.IntRect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;


/** The PDF viewer's zoom by gestures, layouts, rotation and display colours, through UnifiedRenderScreen started by its intent on sample.pdf. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfZoomTest {

    /** A touch of one or two fingers, each at the centre plus or minus (dx, dy). */
    private static MotionEvent touch(long downTime, long time, int action, int fingers, float x, float y, float dx, float dy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits at (x - dx, y - dy) and pointer 1 at (x + dx, y + dy), so two fingers
            // are twice (dx, dy) apart around (x, y). With one finger, dx and dy are ignored and
            // it sits at (x, y). Ids equal the array index, which the pointer index packed into
            // the action refers to.
            coords[i].x = fingers == 1 ? x : i == 0 ? x - dx : x + dx;
            coords[i].y = fingers == 1 ? y : i == 0 ? y - dy : y + dy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Meta and button state are 0, x and y precision are 1, and device, edge flags, source and
        // flags are 0. Every event of one gesture must carry the same downTime, the time of its
        // first press.
        return MotionEvent.obtain(downTime, time, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers put down around (x, y) and spread to twice their distance apart. */
    private static void spread(RenderView view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The first finger goes down where pointer 0 will be in the two-finger events, (x - 90, y
        // - 60), so it does not jump when the second finger joins.
        view.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 1, x - 90, y - 60, 0, 0));
        // Pointer index 1 in the action marks the second finger as the one going down.
        view.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, 90, 60));
        for (int i = 1; i <= 10; i++) {
            // The ten moves, 20 ms apart, widen the offset by (9, 6) each, from (90, 60) to (180,
            // 120). The fingers end twice as far apart while their midpoint stays at (x, y).
            view.dispatchTouchEvent(touch(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, 2, x, y, 90 + 9 * i, 60 + 6 * i));
        }
        // The second finger lifts at the spread's end, then the first lifts at pointer 0's last
        // place, (x - 180, y - 120).
        view.dispatchTouchEvent(touch(t, t + 230, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, 180, 120));
        view.dispatchTouchEvent(touch(t, t + 240, MotionEvent.ACTION_UP, 1, x - 180, y - 120, 0, 0));
    }

    /** P3: two fingers spread apart on the page zoom it in: the page is drawn bigger, and the zoom toast tells the new zoom. */
    @Test
    public void pinchZoomsIn() throws Exception {
        UnifiedRenderScreen screen = start("sample.pdf");
        RenderView view = screen.renderView;
        RenderState state = view.getRenderState();
        int zoom = state.zoom;
        int width = state.renderer.getPageRect(1, false).width;
        int blue = bluePixels(draw(view));
        // the fingers spread around the page's blue rectangle, which stays under them
        spread(view, 95, 70);
        settle(screen, 1);
        // zoom * 3 / 2 uses integer division, so a zoom of 2501 must pass 3751. The spread doubles
        // the finger distance, but only a factor above 1.5 is required.
        assertTrue("zoom " + state.zoom + " was " + zoom, state.zoom > zoom * 3 / 2);
        int zoomed = state.renderer.getPageRect(1, false).width;
        assertTrue("page width " + zoomed + " was " + width, zoomed > width * 3 / 2);
        assertTrue("the rectangle is drawn bigger", bluePixels(draw(view)) > blue * 2);
        // The toast shows the zoom divided by 100, so state.zoom is in hundredths of a percent:
        // 15000 reads "150%".
        assertEquals(state.zoom / 100 + "%", ShadowToast.getTextOfLatestToast());
    }

    /** In the reflow view a pinch steps the text's zoom to the reflow zoom menu's nearest entry. */
    @Test
    public void pinchZoomsTheReflowedText() throws Exception {
        UnifiedRenderScreen screen = start("sample.pdf");
        RenderState state = screen.renderView.getRenderState();
        menu(screen, R.id.tfp_menu_reflow_view);
        settle(screen, 1);
        // The reflow zoom is read after the reflow view has settled, so the baseline is the reflow
        // layout's own zoom.
        int zoom = state.reflowZoom;
        spread(screen.renderView, 95, 70);
        settle(screen, 1);
        assertTrue(state.reflowMode);
        assertTrue(zoom + " -> " + state.reflowZoom, state.reflowZoom > zoom);
    }

    /** Taps twice at (x, y) as a double tap does: the second press within the double tap's time. */
    private static void doubleTap(UnifiedRenderScreen screen, float x, float y) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        for (int tap = 0; tap < 2; tap++) {
            // The second press comes 150 ms after the first, and each press lasts 50 ms at the
            // same point with no movement.
            long down = t + 150 * tap;
            screen.renderView.dispatchTouchEvent(touch(down, down, MotionEvent.ACTION_DOWN, 1, x, y, 0, 0));
            screen.renderView.dispatchTouchEvent(touch(down, down + 50, MotionEvent.ACTION_UP, 1, x, y, 0, 0));
        }
        settle(screen, 1);
    }

    /** A double tap on page 1's lower half (page 2 shows below it) zooms page 1 to twice its fitted zoom, and the next one back to fitted. */
    @Test
    public void doubleTapZoomsInAndBack() throws Exception {
        UnifiedRenderScreen screen = start("sample.pdf");
        RenderState state = screen.renderView.getRenderState();
        int fit = state.zoom;
        int width = state.renderer.getPageRect(1, false).width;
        // (100, 300) lies in page 1's lower half while page 2 shows below, so the zoom must stay
        // anchored on page 1.
        doubleTap(screen, 100, 300);
        assertEquals(1, state.currentPage);
        assertEquals(2 * fit, state.zoom);
        assertTrue(state.renderer.getPageRect(1, false).width > width * 3 / 2);
        doubleTap(screen, 100, 300);
        assertEquals(fit, state.zoom);
        assertEquals(width, state.renderer.getPageRect(1, false).width);
    }

    /** The zoom keys step the zoom by 30 % from the zoom shown, up to the zoom menu's 100 % and down to the fitted page. */
    @Test
    public void zoomKeysStepTheZoom() throws Exception {
        UnifiedRenderScreen screen = start("sample.pdf");
        RenderState state = screen.renderView.getRenderState();
        int fit = state.zoom;
        // The zoom keys go through the activity's key dispatch, which delivers them to the focused
        // view.
        screen.renderView.requestFocus();
        // Each zoom-in adds 3000 (30 %) until the cap of 10000 (100 %). The sequence holds only if
        // the fitted zoom is between 1000 and 4000: two steps stay at or under 10000, and the
        // third would reach or pass it.
        int[] expected = { fit + 3000, fit + 6000, 10000, 10000 };
        for (int zoom : expected) {
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ZOOM_IN));
            settle(screen, 1);
            assertEquals(zoom, state.zoom);
        }
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ZOOM_OUT));
        settle(screen, 1);
        assertEquals(7000, state.zoom);
        // All three presses are sent before one settle. From 7000 the first gives 4000, and after
        // that the zoom is held at the fitted value however many presses remain.
        for (int i = 0; i < 3; i++) {
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ZOOM_OUT));
        }
        settle(screen, 1);
        assertEquals(fit, state.zoom);
    }

    /** P3: the layout menu's horizontal scrolling lays page 2 beside page 1, and vertical scrolling below it again; the next document opens in the chosen layout. */
    @Test
    public void laysThePagesAcross() throws Exception {
        UnifiedRenderScreen screen = start("sample.pdf");
        RenderState state = screen.renderView.getRenderState();
        menu(screen, R.id.tfp_menu_horz_page_scrolling);
        settle(screen, 1);
        IntRect one = state.renderer.getPageRect(1, false), two = state.renderer.getPageRect(2, false);
        // Horizontal layout means page 2 starts at or right of page 1's right edge and its top is
        // above page 1's bottom, so the two pages share rows.
        assertTrue(one + " " + two, two.x >= one.x + one.width && two.y < one.y + one.height);
        // Page 1 must not be scrolled off: its corner is at or past the scroll position, and its
        // blue rectangle is still drawn.
        assertTrue("page 1 is still shown whole at " + state.scrollPos.x + "," + state.scrollPos.y + ": " + one,
                one.x >= state.scrollPos.x && one.y >= state.scrollPos.y && bluePixels(draw(screen.renderView)) > 200);

        // The new screen gets no menu choice, so finding page 2 beside page 1 shows the horizontal
        // layout was kept from the previous screen.
        UnifiedRenderScreen next = start("sample.pdf");
        state = next.renderView.getRenderState();
        one = state.renderer.getPageRect(1, false);
        two = state.renderer.getPageRect(2, false);
        assertTrue(one + " " + two, two.x >= one.x + one.width);
        menu(next, R.id.tfp_menu_vert_page_scrolling);
        settle(next, 1);
        one = state.renderer.getPageRect(1, false);
        two = state.renderer.getPageRect(2, false);
        // Vertical layout puts page 2 at or below page 1's bottom, overlapping it in x.
        assertTrue(one + " " + two, two.y >= one.y + one.height && two.x < one.x + one.width);
    }
}
