/*
 * Drives UnifiedRenderScreen end to end on PDFs made for the tests: opening, page moves, zoom, the
 * outline, sending, image export, password entry and the comments list. It also provides the
 * helpers that PdfTextJobsTest reuses: start, settle, draw and menu. start copies a PDF into the
 * app's data folder and opens it with a view intent. settle alternates bounded looper runs with
 * drawing the RenderView until the wanted page is current and its bitmap is cached. Menu items are
 * fired straight through onOptionsItemSelected, and the dialogs and started activities are read
 * back from Robolectric's shadows; installShareApp registers a receiver so send intents resolve.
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
import android.net.Uri;
import android.os.Looper;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tf.thinkdroid.pdf.render.IntRect;

import com.tf.thinkdroid.pdf.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/** The PDF viewer's jobs, through UnifiedRenderScreen started by its intent on a PDF made for the tests. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfViewerTest {

    /** Opens a copy of the PDF as another app would, and waits until page 1's bitmap is drawn. */
    static UnifiedRenderScreen start(String name) throws Exception {
        // in a folder outside the app's file provider's folders, as on a removable card
        File file = new File(RuntimeEnvironment.getApplication().getDataDir(), name);
        // REPLACE_EXISTING overwrites a copy of the same name if one is already in the data
        // folder.
        Files.copy(new File("src/test/resources/pdf/" + name).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file URI rather than a content URI, carried with the PDF MIME type.
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        // a phone's memory class: the viewer keeps page bitmaps from 24 on
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(256);
        // setup and visible give the view a laid-out size, which draw needs for its bitmap.
        UnifiedRenderScreen screen = Robolectric.buildActivity(UnifiedRenderScreen.class, intent).setup().visible().get();
        // Every caller gets page 1 current with its bitmap cached, or the 30 s spent.
        settle(screen, 1);
        return screen;
    }

    /** Lets the looper and the render thread run until the page's bitmap is there. */
    static void settle(UnifiedRenderScreen screen, int page) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // a bounded run: an animated scroll posts its next step as it runs
            for (int i = 0; i < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                // One task at a time, at most 200 per pass, so a task that reposts itself cannot
                // keep the loop from drawing.
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // the phone draws the screen: the view starts loading and rendering when drawn
            draw(screen.renderView);
            RenderState state = screen.renderView.getRenderState();
            // The renderer and the cached bitmap must both exist; the current page alone can
            // change before that page is rendered.
            if (state != null && state.document != null && state.renderer != null && state.currentPage == page
                    && state.document.getCachedBitmap(page) != null) {
                break;
            }
            // Sleeping lets the render thread work between passes.
            Thread.sleep(20);
        }
        // Runs what the last pass posted, including after a timeout.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns a fresh bitmap of the view's current size, drawn in software, so callers can check
     * pixels; the draw also triggers loading as a screen draw would.
     */
    static Bitmap draw(RenderView view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Counts the pixels of the view that are mostly blue (the page's filled rectangle). */
    static int bluePixels(Bitmap bitmap) {
        int count = 0;
        // Only every second row and column is sampled, so the count is about a quarter of the blue
        // area; a 1080 × 1920 view gives 540 × 960 samples.
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                int c = bitmap.getPixel(x, y);
                // In ARGB the low byte is blue, bits 16 to 23 red and bits 8 to 15 green;
                // 0xFF1020F0 passes (blue 240, red 16, green 32), while white fails on red.
                if ((c & 0xFF) > 200 && ((c >> 16) & 0xFF) < 60 && ((c >> 8) & 0xFF) < 60) {
                    count++;
                }
            }
        }
        return count;
    }

    /** P1: the launcher's PDF alias opens the viewer, which draws page 1 (its text, filled path and line). */
    @Test
    public void opensAndShowsPageOne() throws Exception {
        UnifiedRenderScreen screen = start("sample.pdf");
        RenderState state = screen.renderView.getRenderState();
        assertEquals(1, state.currentPage);
        // sample.pdf has two pages.
        assertEquals(2, screen.renderView.getNumPages());
        // More than 200 sampled pixels, that is roughly 800 real ones, must be blue for the page
        // to count as drawn.
        assertTrue("the page's blue rectangle is on the screen", bluePixels(draw(screen.renderView)) > 200);
    }

    /** Shows the options menu's item as a tap on it would. */
    static void menu(UnifiedRenderScreen screen, int id) {
        // The menu item carries only its id, which is all the screen's handler is given to choose
        // by.
        screen.onOptionsItemSelected(new RoboMenuItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** P2: go to page takes a number and shows that page; one past the document leaves the page. */
    @Test
    public void goesToAPage() throws Exception {
        UnifiedRenderScreen screen = start("sample.pdf");
        menu(screen, R.id.tfp_menu_go_to_page);
        GotoPageDialog dialog = (GotoPageDialog) ShadowDialog.getLatestDialog();
        dialog.pageText.setText("2");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until page 2 is current and its bitmap is cached, then checks both.
        settle(screen, 2);
        assertEquals(2, screen.renderView.getRenderState().currentPage);
        assertNotNull(screen.renderView.getRenderState().document.getCachedBitmap(2));

        menu(screen, R.id.tfp_menu_go_to_page);
        dialog = (GotoPageDialog) ShadowDialog.getLatestDialog();
        // Page 3 is past the end of the two-page document.
        dialog.pageText.setText("3");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Page 2 is already current and cached, so settle returns at once; the assertion shows the
        // jump to 3 did not move the view.
        settle(screen, 2);
        assertEquals(2, screen.renderView.getRenderState().currentPage);
    }

    /** P2: the mouse wheel turned down on page 1 of 2 shows the last page. */
    @Test
    public void theWheelScrollsDownToTheLastPage() throws Exception {
        UnifiedRenderScreen screen = start("sample.pdf");
        MotionEvent.PointerProperties[] pointer = { new MotionEvent.PointerProperties() };
        pointer[0].toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
        // On AXIS_VSCROLL a negative value scrolls down, so -1 is one notch toward the document's
        // end.
        coords[0].setAxisValue(MotionEvent.AXIS_VSCROLL, -1f);
        // The event comes from a mouse source with a mouse pointer, the kind of scroll event the
        // view's generic motion handler receives.
        screen.renderView.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1, pointer, coords,
                0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_MOUSE, 0));
        // the scroll's animation ends
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // After the clock jump, settle lets the animation's remaining steps run until page 2 is
        // current.
        settle(screen, 2);
        assertEquals(2, screen.renderView.getRenderState().currentPage);
    }

    /** P3: the zoom menu's 100 % shows the page at its size, larger than fitted to the screen. */
    @Test
    public void zoomsToAHundredPercent() throws Exception {
        UnifiedRenderScreen screen = start("sample.pdf");
        // The fitted width in pixels, taken before zooming, for comparison.
        int fitted = screen.renderView.getRenderState().renderer.getPageRect(1, false).width;
        menu(screen, R.id.tfp_menu_zoom);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The last entry in the zoom list is 100 %, as the test's description says.
        int last = dialog.getListView().getAdapter().getCount() - 1;
        shadowOf(dialog).clickOnItem(last);
        settle(screen, 1);
        IntRect page = screen.renderView.getRenderState().renderer.getPageRect(1, false);
        // At 100 % the page is more than twice its fitted width on this screen.
        assertTrue("page width " + page.width + " fitted " + fitted, page.width > 2 * fitted);
    }

    /** P6: the bookmarks screen lists the outline, and picking an entry goes to its page. */
    @Test
    public void showsTheOutlineAndGoesToItsPage() throws Exception {
        UnifiedRenderScreen screen = start("sample.pdf");
        menu(screen, R.id.tfp_menu_bookmarks);
        // The screen starts BookmarksScreen rather than showing the list itself; the captured
        // intent is used to build that activity here.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(BookmarksScreen.class.getName(), pick.getComponent().getClassName());
        BookmarksScreen bookmarks = Robolectric.buildActivity(BookmarksScreen.class, pick).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) bookmarks.findViewById(android.R.id.list);
        // sample.pdf's outline has one entry.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Picking an entry finishes the bookmarks screen with a result.
        assertTrue(bookmarks.isFinishing());
        // Hands that result back to the viewer as the system would, which moves it to the entry's
        // page.
        shadowOf(screen).receiveResult(pick, shadowOf(bookmarks).getResultCode(), shadowOf(bookmarks).getResultIntent());
        settle(screen, 2);
        assertEquals(2, screen.renderView.getRenderState().currentPage);
    }

    /** A phone has an app that takes what is shared: one that accepts any sent file or files. */
    static void installShareApp() throws Exception {
        // the provider keeps its folders per authority for the process; each test has new folders
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // A component that is not part of the app, added only so the send intents have a target
        // that resolves.
        android.content.ComponentName mail = new android.content.ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(pm).addActivityIfNotPresent(mail);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_SEND);
        filter.addAction(Intent.ACTION_SEND_MULTIPLE);
        // CATEGORY_DEFAULT is required because implicit intents passed to startActivity resolve
        // only to activities whose filters include it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(pm).addIntentFilterForActivity(mail, filter);
    }

    /** P14: send offers the file, which goes out with a send intent. */
    @Test
    public void sendsTheFile() throws Exception {
        installShareApp();
        UnifiedRenderScreen screen = start("sample.pdf");
        menu(screen, R.id.tfp_menu_send);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Entry 0 of the send list sends the file itself; entry 1 sends the pages as images.
        shadowOf(dialog.getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = shadowOf(screen).getNextStartedActivity();
        // A chooser wraps the real send intent in EXTRA_INTENT, so it is unwrapped before the
        // checks.
        if (Intent.ACTION_CHOOSER.equals(sent.getAction())) {
            sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The PDF was opened by a file URI but goes out as a content URI.
        assertEquals("content", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    /** P15: send as images writes a PNG a page and sends them. */
    @Test
    public void exportsThePagesAsImages() throws Exception {
        installShareApp();
        UnifiedRenderScreen screen = start("sample.pdf");
        menu(screen, R.id.tfp_menu_send);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirms the image options as the dialog offers them.
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent sent = null;
        long end = System.currentTimeMillis() + 30000;
        // The images are written off the main thread, so this polls up to 30 s for a started
        // activity, running the looper twice per pass for tasks that post further tasks.
        while (sent == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
            sent = shadowOf(screen).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull(sent);
        if (Intent.ACTION_CHOOSER.equals(sent.getAction())) {
            sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        java.util.ArrayList<Uri> images = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // One PNG for each of sample.pdf's two pages.
        assertEquals(2, images.size());
    }

    /** P17: a password PDF asks for the password; a wrong one gives the code's message. */
    @Test
    public void asksForThePassword() throws Exception {
        UnifiedRenderScreen screen = start("encrypted-rc4.pdf");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A password PDF opens PasswordDialog2 instead of a page.
        assertTrue(dialog instanceof PasswordDialog2);
        ((EditText) dialog.findViewById(R.id.tfp_password_edit)).setText("wrong");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        long end = System.currentTimeMillis() + 10000;
        // Waits until a new dialog replaces the password dialog, or 10 s pass.
        while (ShadowDialog.getLatestDialog() == dialog && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The newest dialog's message is the code's wrong-password string.
        assertEquals(screen.getString(R.string.password_Incorrect), message.getText().toString());
    }

    /** P10: the comments screen lists the page's annotations (annots.pdf: a note, a square, a text field), the note's text shown. */
    @Test
    public void listsTheComments() throws Exception {
        UnifiedRenderScreen screen = start("annots.pdf");
        menu(screen, R.id.tfp_menu_comments);
        // Like the bookmarks, the comments list is its own activity, started from the viewer with
        // this intent.
        Intent list = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommentsScreen.class.getName(), list.getComponent().getClassName());
        CommentsScreen comments = Robolectric.buildActivity(CommentsScreen.class, list).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView view = (ListView) comments.findViewById(android.R.id.list);
        // the note, the square and the form's text field, then the status row
        assertEquals(4, view.getAdapter().getCount());
        // Builds row 0 from scratch, with no view to reuse, to read its text.
        View row = view.getAdapter().getView(0, null, view);
        // The first row is the note, showing its text.
        assertEquals("Check this", ((TextView) row.findViewById(R.id.tfp_details)).getText().toString());
    }
}
