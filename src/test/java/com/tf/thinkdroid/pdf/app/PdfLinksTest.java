/*
 * Robolectric tests open link and annotation PDFs in UnifiedRenderScreen and follow links by
 * simulated finger taps. start copies a resource PDF into a temporary folder and opens it with a
 * VIEW intent. settle then alternates main-looper work, a drawn frame and a short real sleep until
 * the wanted page is current, cached and has its links found. tap maps a page-space box to screen
 * pixels through getScreenRect and sends a down and an up at its centre, with looper time passing
 * in between. A test that follows a URI link calls installBrowser first, so the http intent has an
 * activity to resolve to.
 */
package com.tf.thinkdroid.pdf.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;

import com.tf.thinkdroid.pdf.lib.R;
import com.tf.thinkdroid.pdf.render.IntRect;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/** P7: the links of links.pdf (page 1: a go-to link to page 2 over its first line, a URI link over its second) followed in UnifiedRenderScreen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfLinksTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Opens a copy of the PDF as another app would, and waits until page 1 is drawn and its links found. */
    private UnifiedRenderScreen start(String name) throws Exception {
        // Each test works on a fresh copy, so nothing written while viewing reaches the resource
        // file.
        File file = folder.newFile(name);
        Files.copy(new File("src/test/resources/pdf/" + name).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(256);
        UnifiedRenderScreen screen = Robolectric.buildActivity(UnifiedRenderScreen.class, intent).setup().visible().get();
        // Returns only after page 1 is drawn and linksCalculated is set, so a tap straight after
        // start lands on links that are already found.
        settle(screen, 1);
        return screen;
    }

    /** Lets the looper and the viewer's threads run until the page is drawn and its links are found. */
    private static void settle(UnifiedRenderScreen screen, int page) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Runs at most 200 tasks per round, so the loop still gets back to drawing and polling
            // even if the queue keeps refilling itself.
            for (int i = 0; i < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            RenderView view = screen.renderView;
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
            RenderState state = view.getRenderState();
            // All of these must hold at once: a render state with a document and a renderer, the
            // wanted page current, its bitmap cached and its links computed. A timeout leaves the
            // loop without failing.
            if (state != null && state.document != null && state.renderer != null && state.currentPage == page
                    && state.document.getCachedBitmap(page) != null && state.linksCalculated) {
                break;
            }
            Thread.sleep(20);
        }
        // A last full idle runs whatever the settled page posted before the caller acts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(RenderView view, int action, float x, float y, long down) {
        // Both events of a tap carry the same down time, which makes them one gesture; the event
        // time is now, and a meta state of 0 means no modifier keys.
        MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(ev);
        // The event goes back to the pool once it has been dispatched; it is not used after this.
        ev.recycle();
    }

    /** A finger held on the middle of the page's box (points, from the top left) until it shows pressed, then lifted. */
    private static void tap(RenderView view, IntRect box) {
        Rect r = view.getScreenRect(1, box);
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), down);
        // 150 ms of looper time pass while the finger is down, so the press shows before the lift;
        // the 400 ms afterwards let the link's action run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        touch(view, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** A phone has a browser: an app that views http links. */
    private static void installBrowser() {
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        android.content.ComponentName browser = new android.content.ComponentName("com.example.browser", "com.example.browser.Browse");
        // Registers an activity with a VIEW filter for the http scheme in the shadow package
        // manager, so the URI link's intent resolves to an app.
        shadowOf(pm).addActivityIfNotPresent(browser);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(pm).addIntentFilterForActivity(browser, filter);
    }

    /** P7: the go-to link shows page 2 from its top; back returns to page 1, where the URI link opens its URI in another app. */
    @Test
    public void followsAnInternalAndAnExternalLink() throws Exception {
        installBrowser();
        UnifiedRenderScreen screen = start("links.pdf");
        RenderView view = screen.renderView;
        // The first line's box. The page is 612 by 792 points, as the page box below shows, so 792
        // - 715 turns a y of 715 from the bottom into 77 from the top.
        tap(view, new IntRect(70, 792 - 715, 110, 20));
        settle(screen, 2);
        assertEquals(2, view.getRenderState().currentPage);
        assertNotNull(view.getRenderState().document.getCachedBitmap(2));
        // scrolled to the destination, the top of page 2
        Rect shown = view.getScreenRect(2, new IntRect(0, 0, 612, 792));
        // The destination is page 2's top, which must be on screen and within the top quarter of
        // the view.
        assertTrue("page 2's top at " + shown.top, shown.top >= 0 && shown.top < view.getHeight() / 4);

        // Back is sent as a down and then an up, as a real key press gives both.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle(screen, 1);
        assertEquals(1, view.getRenderState().currentPage);
        // The second line's box, 40 points lower on the page and wider; it holds the URI link.
        tap(view, new IntRect(70, 792 - 675, 130, 20));
        // The URI opens in another app: the started activity must be a VIEW intent carrying the
        // link's URI.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("http://example.com/"), started.getData());
    }

    /** A link to a destination that the document names (named-dest.pdf: the /Names tree's "two") shows its page. */
    @Test
    public void followsALinkToANamedDestination() throws Exception {
        UnifiedRenderScreen screen = start("named-dest.pdf");
        // The same box as the go-to link in links.pdf; here it holds the link to the named
        // destination.
        tap(screen.renderView, new IntRect(70, 792 - 715, 110, 20));
        settle(screen, 2);
        assertEquals(2, screen.renderView.getRenderState().currentPage);
    }

    /** A comment picked in the comments list is shown through the same destination as a link's (its point on the page), and its edit starts. */
    @Test
    public void showsACommentPickedInTheList() throws Exception {
        UnifiedRenderScreen screen = start("annots.pdf");
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.tfp_menu_comments));
        shadowOf(Looper.getMainLooper()).idle();
        // The comments menu starts CommentsScreen by an intent, and the test builds that activity
        // from the intent as the system would.
        CommentsScreen comments = Robolectric.buildActivity(CommentsScreen.class, shadowOf(screen).getNextStartedActivity()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Picking the first comment must finish the list and bring the viewer to page 1, with the
        // annotation edit tool as the view's handler.
        shadowOf((ListView) comments.findViewById(android.R.id.list)).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(comments.isFinishing());
        settle(screen, 1);
        assertTrue(screen.renderView.annotHandler instanceof AnnotationEditTool);
    }
}
