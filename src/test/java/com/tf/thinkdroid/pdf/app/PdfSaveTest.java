package com.tf.thinkdroid.pdf.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.preference.Preference;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tf.thinkdroid.common.activity.FilePropertiesActivity;
import com.tf.thinkdroid.common.activity.SaveAsActivity;
import com.tf.thinkdroid.common.app.LordedorActivity;
import com.tf.thinkdroid.common.app.TFLauncherActivity;
import com.tf.thinkdroid.sdk.TFSDKConfig;
import com.tf.thinkdroid.pdf.acroform.Annotation2;
import com.tf.thinkdroid.pdf.lib.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.Vector;

/** P12, P16 and P18: saving, printing, and the file's own paths (DRM, properties, recent files) in UnifiedRenderScreen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfSaveTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File copy(String name) throws Exception {
        File file = folder.newFile(name);
        Files.copy(new File("src/test/resources/pdf/" + name).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    /** Opens the file as another app would, and waits until page 1 is drawn or the file fails to load. */
    private static UnifiedRenderScreen open(Intent intent) throws Exception {
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(256);
        UnifiedRenderScreen screen = Robolectric.buildActivity(UnifiedRenderScreen.class, intent).setup().visible().get();
        settle(screen, 1);
        return screen;
    }

    /** Lets the looper and the render thread run, the view drawn as the phone draws it, until the page's bitmap is there. */
    private static void settle(UnifiedRenderScreen screen, int page) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            for (int i = 0; i < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            RenderView view = screen.renderView;
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
            RenderState state = view.getRenderState();
            if (state != null && state.loadFailed || state != null && state.document != null && state.renderer != null
                    && state.currentPage == page && state.document.getCachedBitmap(page) != null) {
                break;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent view(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        return intent;
    }

    /** The file as another app (a mail app) hands it on: a content: URI of its provider. */
    private static Intent fromAnotherApp(File file) {
        Uri uri = Uri.parse("content://com.example.mail/attachments/" + file.getName());
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new AssertionError(e);
            }
        });
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        return intent;
    }

    /** Adds a note with the note tool, its text typed into the note dialog. */
    private static void addNote(UnifiedRenderScreen screen, String text) {
        screen.renderView.setDrawMode(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tfp_note_dialog_edit_text)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String note(UnifiedRenderScreen screen) {
        for (Annotation2 a : screen.renderView.getRenderState().document.annotationStore.getAnnotations(1, false)) {
            if (a.getType() == 1) {
                return a.contents;
            }
        }
        return null;
    }

    private static void press(UnifiedRenderScreen screen, int key) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the options menu's item as a tap on it would. */
    private static void menu(UnifiedRenderScreen screen, int id) {
        screen.onOptionsItemSelected(new RoboMenuItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** P12: a new note enables Save, which writes it into the file. */
    @Test
    public void savesTheFile() throws Exception {
        File file = copy("sample.pdf");
        UnifiedRenderScreen screen = open(view(file));
        addNote(screen, "Call Bob");
        screen.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("Save is enabled", shadowOf(screen).getOptionsMenu().findItem(R.id.tfp_menu_save).isEnabled());
        menu(screen, R.id.tfp_menu_save);
        assertEquals(screen.getString(R.string.msg_saved_to, file.getPath()), ShadowToast.getTextOfLatestToast());
        screen.finish();
        assertEquals("Call Bob", note(open(view(file))));
    }

    /** P12: a document that an SDK client opened tells that client alone how its save went. */
    @Test
    public void saveIsToldToTheSdkClientOnly() throws Exception {
        File file = copy("sample.pdf");
        TFSDKConfig config = new TFSDKConfig();
        config.isSDKInterface = true;
        ActivityController<TFLauncherActivity> launcher = Robolectric.buildActivity(TFLauncherActivity.class,
                view(file).putExtra("sdk-config", config));
        shadowOf(launcher.get()).setCallingPackage("com.example.client");
        launcher.create();
        try {
            UnifiedRenderScreen screen = open(view(file));
            addNote(screen, "Call Bob");
            menu(screen, R.id.tfp_menu_save);
            Intent saved = null;
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if (sent.getAction().startsWith("com.tf.thinkdroid.sdk.action.")) {
                    assertEquals(sent.getAction(), "com.example.client", sent.getPackage());
                    saved = sent.getAction().endsWith(".SAVED") ? sent : saved;
                }
            }
            assertEquals(file.getAbsolutePath(), saved.getStringExtra("toPath"));
        } finally {
            LordedorActivity.mSDKMode = false;
            LordedorActivity.mSdkConfig = new TFSDKConfig();
        }
    }

    /** P12: back on a document with a new note asks whether to save; Yes writes the note into the file and closes. */
    @Test
    public void backAsksToSave() throws Exception {
        File file = copy("sample.pdf");
        UnifiedRenderScreen screen = open(view(file));
        addNote(screen, "Call Bob");
        press(screen, KeyEvent.KEYCODE_BACK);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.msg_ask_to_save, "sample.pdf"), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals("Call Bob", note(open(view(file))));
    }

    /** P12: a PDF from another app (a content: URI) is saved through Save as: the copy under the new name holds the note. */
    @Test
    public void saveAsWritesACopy() throws Exception {
        File file = copy("sample.pdf");
        UnifiedRenderScreen screen = open(fromAnotherApp(file));
        addNote(screen, "Call Bob");
        menu(screen, R.id.tfp_menu_save);
        IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.tf.intent.action.SAVE_AS", chooser.intent.getAction());
        // the chooser as the user works it: a folder picked, a new name typed, OK
        SaveAsActivity saveAs = Robolectric.buildActivity(SaveAsActivity.class, new Intent(chooser.intent)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        saveAs.findViewById(R.id.btn_save_to).performClick();
        Intent dir = shadowOf(saveAs).getNextStartedActivity();
        shadowOf(saveAs).receiveResult(dir, Activity.RESULT_OK, new Intent().putExtra("selected_dir", folder.getRoot().getPath()));
        ((EditText) saveAs.findViewById(R.id.file_name_enter_text)).setText("Reviewed");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        saveAs.findViewById(R.id.btn_save_as_ok).performClick();
        shadowOf(screen).receiveResult(chooser.intent, shadowOf(saveAs).getResultCode(), shadowOf(saveAs).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the viewer shows the copy", "Reviewed.pdf", screen.getTitle().toString());
        screen.finish();
        assertEquals("Call Bob", note(open(view(new File(folder.getRoot(), "Reviewed.pdf")))));
    }

    /** P14: Send of a PDF from another app sends the viewer's copy with the note not saved yet. */
    @Test
    public void sendsADocumentFromAnotherAppWithItsNote() throws Exception {
        PdfViewerTest.installShareApp();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        UnifiedRenderScreen screen = open(fromAnotherApp(copy("sample.pdf")));
        addNote(screen, "Call Bob");
        menu(screen, R.id.tfp_menu_send);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = shadowOf(screen).getNextStartedActivity();
        if (Intent.ACTION_CHOOSER.equals(sent.getAction())) {
            sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        screen.finish();
        Uri shared = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("Call Bob", note(open(new Intent(Intent.ACTION_VIEW).setDataAndType(shared, "application/pdf"))));
    }

    /** The phone's print system (absent under Robolectric): it keeps the job handed to it. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        static String jobName;
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobName = name;
            adapter = documentAdapter;
            return null;
        }
    }

    /** Runs the job's adapter as the print system does: start, lay out for A4, write all pages into a file, finish. */
    private PrintDocumentInfo print(File into) throws Exception {
        PrintDocumentAdapter adapter = RecordingPrintManager.adapter;
        final PrintDocumentInfo[] laidOut = new PrintDocumentInfo[1];
        adapter.onStart();
        adapter.onLayout(null, new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build(), new CancellationSignal(),
                new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                        laidOut[0] = info;
                    }
                }, new Bundle());
        final PageRange[][] written = new PageRange[1][];
        try (ParcelFileDescriptor out = ParcelFileDescriptor.open(into, ParcelFileDescriptor.MODE_WRITE_ONLY)) {
            adapter.onWrite(new PageRange[] { PageRange.ALL_PAGES }, out, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                @Override
                public void onWriteFinished(PageRange[] pages) {
                    written[0] = pages;
                }
            });
        }
        adapter.onFinish();
        assertEquals("all pages written", PageRange.ALL_PAGES, written[0][0]);
        return laidOut[0];
    }

    /** P16: Print hands the PrintManager a job whose adapter, run as the print system runs it, lays out the document's pages and writes them. */
    @Test
    @Config(shadows = RecordingPrintManager.class)
    public void printsThroughThePrintManager() throws Exception {
        File file = copy("sample.pdf");
        UnifiedRenderScreen screen = open(view(file));
        menu(screen, R.id.tfp_menu_print);
        assertEquals("TFM - sample.pdf", RecordingPrintManager.jobName);
        File printed = folder.newFile("printed.pdf");
        PrintDocumentInfo info = print(printed);
        assertEquals("sample.pdf", info.getName());
        assertEquals(2, info.getPageCount());
        assertTrue(Arrays.equals(Files.readAllBytes(file.toPath()), Files.readAllBytes(printed.toPath())));
    }

    /** P16: a PDF from another app prints from the viewer's copy of it. */
    @Test
    @Config(shadows = RecordingPrintManager.class)
    public void printsADocumentFromAnotherApp() throws Exception {
        File file = copy("sample.pdf");
        UnifiedRenderScreen screen = open(fromAnotherApp(file));
        menu(screen, R.id.tfp_menu_print);
        File printed = folder.newFile("printed.pdf");
        print(printed);
        assertTrue(Arrays.equals(Files.readAllBytes(file.toPath()), Files.readAllBytes(printed.toPath())));
    }

    /** P16: an encrypted document prints from a copy that holds its unsaved notes. */
    @Test
    @Config(shadows = RecordingPrintManager.class)
    public void printsAnEncryptedDocumentWithItsNotes() throws Exception {
        File file = copy("encrypted-rc4.pdf");
        UnifiedRenderScreen screen = open(view(file).putExtra("password", "user1"));
        addNote(screen, "Call Bob");
        menu(screen, R.id.tfp_menu_print);
        assertEquals("TFM - encrypted-rc4.pdf", RecordingPrintManager.jobName);
        File printed = folder.newFile("printed.pdf");
        print(printed);
        screen.finish();
        assertEquals("Call Bob", note(open(view(printed).putExtra("password", "user1"))));
    }

    /** P18: a file in a DRM container (the engine's NASCA marker) ends on the error screen with the code's message. */
    @Test
    public void aDrmFileTakesTheDrmPath() throws Exception {
        File file = folder.newFile("secured.pdf");
        Files.write(file.toPath(), "<## NASCA DRM FILE - VER1.00 ##>\n\u0001\u0002\u0003".getBytes("ISO-8859-1"));
        UnifiedRenderScreen screen = open(view(file));
        IntentForResult error = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.tf.thinkdroid.common.activity.ErrorActivity", error.intent.getComponent().getClassName());
        assertEquals(screen.getString(R.string.msg_secured_document_not_supported), error.intent.getStringExtra("message"));
        // closing the error screen closes the viewer
        shadowOf(screen).receiveResult(error.intent, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
    }

    /** P18: Properties shows the document's information (Title, Author, Subject, Keywords, Modified) on the file properties screen. */
    @Test
    public void showsTheProperties() throws Exception {
        File file = copy("sample.pdf");
        String pdf = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
        // the trailer follows the cross-reference table: a longer Info moves no object
        pdf = pdf.replace("/Info << /Title (Test) >>", "/Info << /Title (Test) /Author (Ann Lee) /ModDate (D:20261215013000Z) >>");
        Files.write(file.toPath(), pdf.getBytes("ISO-8859-1"));
        UnifiedRenderScreen screen = open(view(file));
        menu(screen, R.id.tfp_menu_properties);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        FilePropertiesActivity properties = Robolectric.buildActivity(FilePropertiesActivity.class, intent).setup().visible().get();
        ListAdapter list = properties.getListView().getAdapter();
        long end = System.currentTimeMillis() + 10000;
        while (list.getCount() < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        String[] shown = new String[5];
        for (int i = 0; i < 5; i++) {
            Preference item = (Preference) list.getItem(i);
            shown[i] = item.getTitle() + ": " + item.getSummary();
        }
        assertEquals("Title: Test", shown[0]);
        assertEquals("Author: Ann Lee", shown[1]);
        assertEquals("Modified: 12/15/26 1:30 AM", shown[4]);
    }

    /** P18: each file opened goes first in the viewer's recent documents, once. */
    @Test
    public void keepsTheRecentDocuments() throws Exception {
        File first = copy("sample.pdf");
        File second = copy("links.pdf");
        open(view(first)).finish();
        UnifiedRenderScreen screen = open(view(second));
        press(screen, KeyEvent.KEYCODE_BACK);
        Vector<RecentDocs.RecentDoc> recent = RecentDocs.load(screen);
        assertEquals(2, recent.size());
        assertEquals(Uri.fromFile(second), recent.get(0).uri);
        assertEquals(Uri.fromFile(first), recent.get(1).uri);
    }
}
