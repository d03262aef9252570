/*
 * Runs the PDF viewer screen end to end with native graphics. It opens a copied fixture by an
 * ACTION_VIEW intent, makes notes, highlights and rectangles through real touch events and
 * popup-bar buttons, saves, and reopens the file to check what was written. open waits for the
 * first page's bitmap, and touch sends raw motion events. tap, longPress and choose advance the
 * main looper's clock past gesture timeouts so the view's handlers fire. Pixel checks compare
 * drawn bitmaps or count red pixels, so they rely on the render thread having drawn the page,
 * which the polling loops wait for.
 */
package com.tf.thinkdroid.pdf.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tf.thinkdroid.pdf.acroform.Annotation2;
import com.tf.thinkdroid.pdf.lib.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Vector;

/** P9 and P11: annotations and form fields made in UnifiedRenderScreen, saved into the file and read when it reopens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfAnnotationsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File copy(String name) throws Exception {
        File file = folder.newFile(name);
        // Each test works on its own copy because saving writes into the file.
        Files.copy(new File("src/test/resources/pdf/" + name).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    /** Opens the file as another app would, and waits until page 1's bitmap is drawn. */
    private static UnifiedRenderScreen open(File file) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file URI with the PDF type, as a launch from another app would carry.
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        // Gives the activity manager a memory class of 256 before the screen starts.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(256);
        UnifiedRenderScreen screen = Robolectric.buildActivity(UnifiedRenderScreen.class, intent).setup().visible().get();
        // Polls for up to 30 seconds; if the page never appears, the screen is still returned and
        // later assertions fail.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Each round runs posted main-thread work and draws the view, until the document,
            // renderer, current page 1 and its cached bitmap are all in place.
            shadowOf(Looper.getMainLooper()).idle();
            draw(screen.renderView);
            RenderState state = screen.renderView.getRenderState();
            if (state != null && state.document != null && state.renderer != null && state.currentPage == 1
                    && state.document.getCachedBitmap(1) != null) {
                break;
            }
            // Short sleeps leave the render thread time between rounds.
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static Bitmap draw(RenderView view) {
        // A bitmap the size of the view, so pixel comparisons between draws line up.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static Vector<Annotation2> annots(UnifiedRenderScreen screen) {
        // Page 1's live annotation list from the document's store.
        return screen.renderView.getRenderState().document.annotationStore.getAnnotations(1, false);
    }

    private static Annotation2 ofType(UnifiedRenderScreen screen, int type) {
        for (Annotation2 a : annots(screen)) {
            if (a.getType() == type) {
                return a;
            }
        }
        // Null when no annotation of the type is on page 1; callers assert on it.
        return null;
    }

    /** Types the text into the dialog's edit field and presses OK. */
    private static void enter(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tfp_note_dialog_edit_text)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y, long down) {
        // Every event of a gesture shares its down time, so the view sees one gesture; meta state
        // is 0.
        MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(ev);
        // Recycled after dispatch, since obtain takes the event from a shared pool.
        ev.recycle();
    }

    /** A single tap in the middle of the annotation, confirmed once the double-tap time has passed. */
    private static void tap(RenderView view, Annotation2 annot) {
        // The annotation's page bounds mapped to the screen, so the tap lands on its centre.
        Rect r = view.getAnnotScreenRect(1, annot.getBounds());
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), down);
        touch(view, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), down);
        // 400 ms passes the platform's 300 ms double-tap timeout, after which the single tap is
        // confirmed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** A finger held on the point past the long-press time, then lifted. */
    private static void longPress(View view, int x, int y) {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, y, down);
        // One second of clock, well past the long-press timeout, before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        touch(view, MotionEvent.ACTION_UP, x, y, down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Presses the item of the annotation's popup bar that shows the label. */
    static void choose(RenderView view, int label) throws Exception {
        // The popup bar is a private field of RenderView, so it is read by reflection.
        java.lang.reflect.Field field = RenderView.class.getDeclaredField("popupBar");
        field.setAccessible(true);
        PopupBar bar = (PopupBar) field.get(view);
        assertNotNull("the annotation's popup bar is up", bar);
        ViewGroup row = (ViewGroup) bar.getContentView();
        String text = view.getContext().getString(label);
        // Each child is taken as a Button and matched by its visible text, so the label must be
        // the string resource it shows.
        for (int i = 0; i < row.getChildCount(); i++) {
            android.widget.Button b = (android.widget.Button) row.getChildAt(i);
            if (text.contentEquals(b.getText())) {
                b.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // No button carries the text; the message names the text that was looked for.
        throw new AssertionError("no item " + text);
    }

    /** P9: a note added where the page is long-pressed, its text edited, then deleted, each saved and read back on reopening. */
    @Test
    public void aNoteIsAddedEditedAndDeletedInTheFile() throws Exception {
        File file = copy("sample.pdf");
        UnifiedRenderScreen screen = open(file);
        RenderView view = screen.renderView;
        // The page before any note, to compare with the page after reopening.
        Bitmap plain = draw(view);
        // a blank spot below the drawing: in points from the page's top left
        Point at = view.getPagePoint(1, 250, 300);
        // The same screen point whose page coordinates were kept above, so the saved note's
        // position can be checked.
        longPress(view, 250, 300);
        // The long press brings up a popup bar whose sticky-note item opens the text dialog that
        // enter fills.
        choose(view, R.string.tfp_misc_sticky_note);
        enter("Call Bob");
        // Found by type 1, the type the note reads as.
        Annotation2 note = ofType(screen, 1);
        assertNotNull("the note is on page 1", note);
        // Saves into the copy; finishing the screen lets the next open read the file afresh.
        view.doSave();
        screen.finish();

        screen = open(file);
        note = ofType(screen, 1);
        assertNotNull("the saved note is read again", note);
        assertEquals("Call Bob", note.contents);
        // the file's rectangle is in hundredths of a point, y up from the page's foot (792 points)
        assertEquals(at.x * 100, note.getBounds().x + note.getBounds().width / 2, 100);
        // The file's y counts up from the foot, so it is 792 minus the page y: a page y of 300
        // would give (792 - 300) * 100 = 49200, with one point of tolerance.
        assertEquals((792 - at.y) * 100, note.getBounds().y + note.getBounds().height / 2, 100);
        // Comparing with the bitmap from before shows that the saved note is drawn.
        assertTrue("the note is drawn on the page", !plain.sameAs(draw(screen.renderView)));
        // The view of the new screen; the old one belongs to the finished screen.
        view = screen.renderView;
        // Tapping the note opens its popup bar, whose note item opens the edit dialog.
        tap(view, note);
        choose(view, R.string.tfp_misc_note);
        enter("Call Ann");
        view.doSave();
        screen.finish();

        screen = open(file);
        note = ofType(screen, 1);
        assertEquals("Call Ann", note.contents);
        view = screen.renderView;
        tap(view, note);
        // Delete asks for confirmation; the next line presses its positive button.
        choose(view, R.string.tfp_menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        view.doSave();
        screen.finish();

        screen = open(file);
        // After the deletion is saved, no note is read back.
        assertEquals(null, ofType(screen, 1));
    }

    /** P9: a highlight over the selected text (the selection menu's Highlight) and a rectangle dragged with the shape tool, saved and read on reopening. */
    @Test
    public void aHighlightAndARectangleAreSavedIntoTheFile() throws Exception {
        File file = copy("sample.pdf");
        UnifiedRenderScreen screen = open(file);
        RenderView view = screen.renderView;
        Bitmap plain = draw(view);
        // Selecting all text and waiting half a second lets the selection popup bar come up with
        // its Highlight item.
        view.selectAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        choose(view, R.string.tfp_misc_highlight);
        Annotation2 highlight = ofType(screen, 2);
        assertNotNull("the highlight is on page 1", highlight);
        // The highlight carries at least one quad rectangle over the selected text.
        assertTrue(highlight.getQuadRects().size() > 0);

        view.setDrawMode(3);
        long down = SystemClock.uptimeMillis();
        // One drag from (100, 300) through (200, 350) to (300, 400), all with the same down time.
        touch(view, MotionEvent.ACTION_DOWN, 100, 300, down);
        touch(view, MotionEvent.ACTION_MOVE, 200, 350, down);
        touch(view, MotionEvent.ACTION_UP, 300, 400, down);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the rectangle is on page 1", ofType(screen, 12));
        view.doSave();
        screen.finish();

        screen = open(file);
        assertTrue("the saved marks are drawn on the page", !plain.sameAs(draw(screen.renderView)));
        highlight = ofType(screen, 2);
        assertNotNull("the saved highlight is read again", highlight);
        Annotation2 rectangle = ofType(screen, 12);
        // A rectangle is saved with the label string as its contents.
        assertEquals(view.getContext().getString(R.string.tfp_misc_rectangle), rectangle.contents);

        // the rectangle's popup: Thickness, 5 points
        view = screen.renderView;
        tap(view, rectangle);
        choose(view, R.string.tfp_misc_thickness);
        // The fifth item of the thickness list, at index 4.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        view.doSave();
        screen.finish();

        String saved = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
        // Checks only from the last /Square in the file, so the most recently written copy of the
        // rectangle is the one tested.
        assertTrue("the rectangle is written again with its new width", saved.substring(saved.lastIndexOf("/Square")).contains("/BS<</W 5>>"));
    }

    /** Hide comments (code 66) leaves comments.pdf's red square (a Square annotation) out of the page; Show comments (65) draws it again. */
    @Test
    public void hideCommentsTakesTheAnnotationsOffThePage() throws Exception {
        UnifiedRenderScreen screen = open(copy("comments.pdf"));
        // More than 100 sampled red pixels means the square is drawn.
        assertTrue("the square is drawn", redPixels(draw(screen.renderView)) > 100);
        screen.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.tfp_menu_hide_comments));
        // Waits until no red is left, or ten seconds pass, and expects zero.
        assertEquals("the square is gone", 0, redPixelsOnceDrawn(screen, false));
        screen.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.tfp_menu_show_comments));
        assertTrue("the square is back", redPixelsOnceDrawn(screen, true) > 100);
    }

    /** The red pixels of the view once the render thread has drawn the page again (or the time is up). */
    private static int redPixelsOnceDrawn(UnifiedRenderScreen screen, boolean some) throws Exception {
        // Polls for up to ten seconds and returns the last count either way.
        long end = System.currentTimeMillis() + 10000;
        int red;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            red = redPixels(draw(screen.renderView));
        } while ((red > 0) != some && System.currentTimeMillis() < end);
        return red;
    }

    private static int redPixels(Bitmap bitmap) {
        int count = 0;
        // Samples every second pixel in both directions, a quarter of the pixels, so counts are
        // about a quarter of the red area.
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                int c = bitmap.getPixel(x, y);
                // Red means a red channel above 200 with green and blue below 60, so antialiased
                // edges and pale tints are not counted.
                count += ((c >> 16) & 0xFF) > 200 && ((c >> 8) & 0xFF) < 60 && (c & 0xFF) < 60 ? 1 : 0;
            }
        }
        return count;
    }
}
