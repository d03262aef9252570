package com.tf.thinkdroid.write.ni.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.speech.tts.TextToSpeech;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import com.tf.thinkdroid.common.app.StartApp;
import com.tf.thinkdroid.write.ni.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.crypt.EncryptionMode;
import org.apache.poi.poifs.crypt.Encryptor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.xwpf.usermodel.BreakType;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The Write viewer opened as the app opens it: an ACTION_VIEW intent through the launcher. */
@RunWith(RobolectricTestRunner.class)
public class WriteViewerActivityTest {

    /** Each test is a new start of the app: the viewer's once-a-process setup runs again. */
    @Before
    public void freshProcess() throws Exception {
        AbstractWriteActivity.init = false;
        Field initDelay = AbstractWriteActivity.class.getDeclaredField("initDelay");
        initDelay.setAccessible(true);
        initDelay.setBoolean(null, false);
        // and the file provider finds its roots in this test's folders
        Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    private static String path(String name) {
        return new File("src/test/resources/write/" + name).getAbsolutePath();
    }

    private static WriteViewerActivity viewer(StartApp app) {
        WriteViewerActivity viewer = null;
        for (Activity activity : app.activities) {
            if (activity instanceof WriteViewerActivity && !activity.isFinishing()) {
                viewer = (WriteViewerActivity) activity;
            }
        }
        assertNotNull("no Write viewer in " + app.activities, viewer);
        return viewer;
    }

    /** A Word document of two pages (a page break ends the first), encrypted when a password is given. */
    private static String docx(String name, String password) throws Exception {
        // in a folder outside the app's file provider's folders, as on a removable card
        File file = new File(RuntimeEnvironment.getApplication().getDataDir(), name);
        try (XWPFDocument document = new XWPFDocument(); OutputStream out = new FileOutputStream(file)) {
            document.createParagraph().createRun().setText("First page of a Word document.");
            document.createParagraph().createRun().addBreak(BreakType.PAGE);
            document.createParagraph().createRun().setText("Second page, with an elephant.");
            if (password == null) {
                document.write(out);
            } else {
                try (POIFSFileSystem fs = new POIFSFileSystem()) {
                    Encryptor encryptor = new EncryptionInfo(EncryptionMode.agile).getEncryptor();
                    encryptor.confirmPassword(password);
                    try (OutputStream data = encryptor.getDataStream(fs)) {
                        document.write(data);
                    }
                    fs.writeFilesystem(out);
                }
            }
        }
        return file.getPath();
    }

    /** W1: a .docx from a VIEW intent opens in the Write viewer with its pages, and find finds its words. */
    @Test
    public void docxFromViewIntentOpensWithItsPages() throws Exception {
        StartApp app = new StartApp();
        app.launch(app.viewIntent(docx("two.docx", null)));
        WriteViewerActivity viewer = viewer(app);

        assertEquals(2, viewer.getTotalPageCount());
        android.view.MenuItem find = viewer.getActionbarMenu().findItem(R.id.menu_find);
        find.expandActionView();
        ((SearchView) find.getActionView()).setQuery("elephant", true);
        app.settle(5000);
        assertTrue("the find's matches are shown",
                ((com.tf.thinkdroid.write.ni.view.WriteView) viewer.findViewById(R.id.write_view)).isDrawFineArea());
    }

    /** W1: a password-protected .docx asks for its password; a wrong one gives the viewer's message. */
    @Test
    public void encryptedDocxAsksForItsPassword() throws Exception {
        StartApp app = new StartApp();
        app.launch(app.viewIntent(docx("locked.docx", "secret")));
        viewer(app);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(app.texts().toString(), app.texts().contains("Enter the password to open the document."));

        ((EditText) dialog.findViewById(com.tf.thinkdroid.common.R.id.field_input)).setText("guess");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle(10000);
        assertTrue(app.texts().toString(), app.texts().contains("The password is incorrect."));
    }

    /** A password asked for from the loader thread while the viewer is finishing gives no dialog, and the thread goes on. */
    @Test
    public void passwordAskedWhileFinishingDoesNotBlockTheLoader() throws Exception {
        StartApp app = new StartApp();
        app.launch(app.viewIntent(docx("closing.docx", null)));
        final WriteViewerActivity viewer = viewer(app);
        viewer.finish();
        final Object[] dialog = { "none asked" };
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                dialog[0] = viewer.getDocumentSessionManager().getPasswordDialog();
            }
        });
        loader.setDaemon(true);
        loader.start();
        for (int i = 0; i < 50 && loader.isAlive(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            loader.join(100);
        }
        assertFalse("the loader still waits for the dialog", loader.isAlive());
        assertNull(dialog[0]);
    }

    /** A board file that comes without its display name has no name to open by: the viewer closes. */
    @Test
    public void boardFileWithoutItsNameClosesTheViewer() throws Exception {
        StartApp app = new StartApp();
        // the first start prepares the fonts, then opens the file again without the intent's extras
        app.launch(app.viewIntent(docx("first.docx", null)));
        viewer(app).finish();
        app.settle(5000);

        Intent intent = app.viewIntent(docx("board.docx", null));
        intent.putExtra("isBoardFile", true);
        app.launch(intent);

        for (Activity activity : app.activities) {
            assertFalse(String.valueOf(activity), activity instanceof WriteViewerActivity && !activity.isFinishing());
        }
    }

    /** Read aloud on a document without text queues nothing: the screen may sleep again and the stop button goes. */
    @Test
    public void readAloudOfAnEmptyDocumentEndsAtOnce() throws Exception {
        StartApp app = new StartApp();
        File empty = new File(RuntimeEnvironment.getApplication().getDataDir(), "empty.docx");
        try (XWPFDocument document = new XWPFDocument(); OutputStream out = new FileOutputStream(empty)) {
            document.write(out);
        }
        app.launch(app.viewIntent(empty.getPath()));
        WriteViewerActivity viewer = viewer(app);
        viewer.performAction(9999029, null);
        // the speech engine (none under Robolectric) reports that it is ready
        Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        app.settle(3000);

        assertEquals(0, viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(View.GONE, viewer.findViewById(R.id.write_text_to_speech_stop_button).getVisibility());
    }

    /** Opens the plain text of two pages, choosing its encoding once, as the user does. */
    private static WriteViewerActivity openText(StartApp app) throws Exception {
        app.launch(app.viewIntent(path("two-pages.txt")));
        WriteViewerActivity viewer = viewer(app);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(app.texts().toString(), app.texts().contains("Unicode (UTF-8)"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle(10000);
        return viewer;
    }

    /** A plain text opens once its encoding is chosen: the viewer shows it with its two pages. */
    @Test
    public void textFileOpensInItsChosenEncoding() throws Exception {
        WriteViewerActivity viewer = openText(new StartApp());

        assertEquals(2, viewer.getTotalPageCount());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.write_view).getVisibility());
    }

    /**
     * The Zoom menu item lists fit-to-width and the fixed zooms; a fixed zoom ends fitting, and
     * the zoom toast shows the zoom that the engine then reports.
     */
    @Test
    public void zoomMenuChoosesAFixedZoom() throws Exception {
        StartApp app = new StartApp();
        WriteViewerActivity viewer = openText(app);
        assertTrue(viewer.isFittedZoom());

        assertTrue(Shadows.shadowOf(viewer).clickMenuItem(9999028));
        AlertDialog zoom = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = zoom.getListView();
        assertEquals("Fit to screen width", items.getItemAtPosition(0));
        assertEquals("200%", items.getItemAtPosition(5));
        Shadows.shadowOf(items).performItemClick(5);
        app.settle(5000);

        assertFalse(viewer.isFittedZoom());
        assertEquals("200%", ShadowToast.getTextOfLatestToast());
    }

    /** Find from the action bar's search view: a word the text doesn't hold gives 'No matches.' */
    @Test
    public void findOfAbsentWordSaysNoMatches() throws Exception {
        StartApp app = new StartApp();
        WriteViewerActivity viewer = openText(app);

        android.view.MenuItem find = viewer.getActionbarMenu().findItem(R.id.menu_find);
        find.expandActionView();
        ((SearchView) find.getActionView()).setQuery("elephant", true);
        app.settle(5000);

        assertEquals("No matches.", ShadowToast.getTextOfLatestToast());
    }

    /** W8: Replace (9999056) and the finder (9999003) show the find view; its keyword and next run a find. */
    @Test
    public void finderViewFindsWithItsKeyword() throws Exception {
        StartApp app = new StartApp();
        WriteViewerActivity viewer = openText(app);

        viewer.performAction(9999056, null);
        com.tf.thinkdroid.common.widget.FinderView finder = viewer.getWriteUIManager().getFinderView();
        assertTrue(finder.isShown() && finder.isReplaceBarVisible());
        viewer.performAction(9999003, null);
        assertTrue(finder.isShown() && !finder.isReplaceBarVisible());
        android.view.ViewGroup bar = (android.view.ViewGroup) finder.findViewById(com.tf.thinkdroid.common.R.id.findview_find_textview);
        for (View v : bar.getFocusables(View.FOCUS_DOWN)) {
            if (v instanceof EditText) {
                ((EditText) v).setText("second");
            }
        }
        finder.findViewById(com.tf.thinkdroid.common.R.id.findview_next_btn).performClick();
        app.settle(5000);
        assertTrue("the find's matches are shown",
                ((com.tf.thinkdroid.write.ni.view.WriteView) viewer.findViewById(R.id.write_view)).isDrawFineArea());
    }

    /** W17: full screen (9999007) hides the action bar. */
    @Test
    public void fullScreenHidesTheActionBar() throws Exception {
        StartApp app = new StartApp();
        WriteViewerActivity viewer = openText(app);
        assertTrue(viewer.getActionBar().isShowing());

        viewer.performAction(9999007, null);
        app.settle(5000);
        assertTrue(viewer.fullScreener.isFullScreen());
        assertFalse(viewer.getActionBar().isShowing());
    }

    /** The print service (absent under Robolectric): it keeps the job handed to it. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        public static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            adapter = documentAdapter;
            return null;
        }
    }

    /** Print hands the document, exported as PDF, to the print framework, which hears that it was written. */
    @Test
    @Config(shadows = RecordingPrintManager.class)
    public void printWritesTheExportedDocument() throws Exception {
        StartApp app = new StartApp();
        app.launch(app.viewIntent(docx("print.docx", null)));
        WriteViewerActivity viewer = viewer(app);
        RecordingPrintManager.adapter = null;
        viewer.performAction(9999068, null);
        PrintDocumentAdapter adapter = RecordingPrintManager.adapter;
        assertNotNull("a print job was handed on", adapter);
        adapter.onLayout(null, new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build(),
                new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() { }, new Bundle());
        final String[] heard = new String[1];
        File printed = new File(RuntimeEnvironment.getApplication().getCacheDir(), "printed.pdf");
        try (ParcelFileDescriptor out = ParcelFileDescriptor.open(printed,
                ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE)) {
            adapter.onWrite(new PageRange[] { PageRange.ALL_PAGES }, out, new CancellationSignal(),
                    new PrintDocumentAdapter.WriteResultCallback() {
                        @Override
                        public void onWriteFinished(PageRange[] pages) {
                            heard[0] = "finished";
                        }

                        @Override
                        public void onWriteFailed(CharSequence error) {
                            heard[0] = "failed: " + error;
                        }
                    });
        }
        assertEquals("finished", heard[0]);
    }

    /** The Properties menu item shows the shared properties screen of the open file. */
    @Test
    public void propertiesMenuShowsTheFile() throws Exception {
        StartApp app = new StartApp();
        WriteViewerActivity viewer = openText(app);

        assertTrue(Shadows.shadowOf(viewer).clickMenuItem(9999025));
        Activity front = app.settle(5000);

        assertEquals("com.tf.thinkdroid.common.activity.FilePropertiesActivity", front.getClass().getName());
        assertTrue(app.texts().toString(), app.texts().contains("Properties - two-pages.txt"));
    }

    /** 'Always use this encoding' is kept: the file opens again without asking. */
    @Test
    public void alwaysChosenEncodingIsKeptForTheFile() throws Exception {
        StartApp app = new StartApp();
        app.launch(app.viewIntent(path("two-pages.txt")));
        WriteViewerActivity first = viewer(app);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        app.settle(5000);
        first.finish();
        app.settle(5000);
        ShadowDialog.reset();

        app.launch(app.viewIntent(path("two-pages.txt")));
        WriteViewerActivity second = viewer(app);

        assertTrue(second != first);
        assertTrue(app.texts().toString(), ShadowDialog.getLatestDialog() == null);
        assertEquals(2, second.getTotalPageCount());
    }

    /** The middle of the document's view in the viewer's window. */
    private static float[] middle(WriteViewerActivity viewer) {
        View view = viewer.findViewById(R.id.write_view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /** A finger's event on the viewer's window, dy above the middle of the document's view. */
    private static void touch(WriteViewerActivity viewer, long down, int action, float dy) {
        float[] at = middle(viewer);
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0], at[1] - dy, 0);
        viewer.dispatchTouchEvent(e);
        // the finger rests a while after a press: a drag then moves too slowly to fling
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(action == MotionEvent.ACTION_DOWN ? 300 : 1000));
    }

    /**
     * W5, W10, W18: the view's touches reach the event handler: a drag scrolls and shows the
     * scroll bar, a tap goes full screen, a long press starts the selection's action mode, and
     * the mouse wheel with Ctrl zooms in.
     */
    @Test
    public void touchesAndTheWheelReachTheEventHandler() throws Exception {
        StartApp app = new StartApp();
        WriteViewerActivity viewer = openText(app);
        View scrollBar = viewer.findViewById(R.id.write_scroll_view);
        assertEquals(View.INVISIBLE, scrollBar.getVisibility());

        long down = SystemClock.uptimeMillis();
        touch(viewer, down, MotionEvent.ACTION_DOWN, 0);
        touch(viewer, down, MotionEvent.ACTION_MOVE, 100);
        assertEquals(View.VISIBLE, scrollBar.getVisibility());
        touch(viewer, down, MotionEvent.ACTION_UP, 100);

        assertFalse(viewer.fullScreener.isFullScreen());
        down = SystemClock.uptimeMillis();
        touch(viewer, down, MotionEvent.ACTION_DOWN, 0);
        touch(viewer, down, MotionEvent.ACTION_UP, 0);
        assertTrue(viewer.fullScreener.isFullScreen());

        down = SystemClock.uptimeMillis();
        touch(viewer, down, MotionEvent.ACTION_DOWN, 0);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
        touch(viewer, down, MotionEvent.ACTION_UP, 0);
        assertNotNull("the action mode's menu", viewer.getActiveActionMenu());

        MotionEvent.PointerProperties mouse = new MotionEvent.PointerProperties();
        mouse.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords wheel = new MotionEvent.PointerCoords();
        wheel.x = middle(viewer)[0];
        wheel.y = middle(viewer)[1];
        wheel.setAxisValue(MotionEvent.AXIS_VSCROLL, 1);
        long now = SystemClock.uptimeMillis();
        viewer.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_SCROLL, 1,
                new MotionEvent.PointerProperties[] {mouse}, new MotionEvent.PointerCoords[] {wheel},
                KeyEvent.META_CTRL_ON, 0, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0));
        app.settle(3000);
        assertEquals("110%", ShadowToast.getTextOfLatestToast());
    }

    /**
     * W18: the share list's Original file sends the document as a content: URI of the app's file
     * provider; the framework's check of an intent that leaves the app, with the target SDK's
     * file-URI policy (death), passes.
     */
    @Test
    public void originalFileIsSharedThroughTheFileProvider() throws Exception {
        StartApp app = new StartApp();
        app.launch(app.viewIntent(docx("shared.docx", null)));
        WriteViewerActivity viewer = viewer(app);
        // the list that the send item shows (Robolectric's showDialog asks onCreateDialog(int) only)
        AlertDialog list = (AlertDialog) viewer.onCreateDialog(WriteViewerActivity.DIALOG_INTEGRATED_SHARE, null);
        list.show();
        Shadows.shadowOf(list.getListView()).performItemClick(0);

        Intent send = Shadows.shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeathOnFileUriExposure().build());
        try {
            send.migrateExtraStreamToClipData(viewer);
            send.prepareToLeaveProcess(viewer);
        } finally {
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        }
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals(new File(docx("shared.docx", null)).length(), viewer.getContentResolver().openFileDescriptor(shared, "r").getStatSize());
    }
}
