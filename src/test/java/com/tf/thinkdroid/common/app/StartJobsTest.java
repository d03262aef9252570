/*
 * Tests drive the app's start-up through a StartApp helper that launches an intent and returns the
 * activity left in front, and each test checks which activity that is. A launcher intent should
 * end in the manager home. A VIEW intent for a spreadsheet path or a content URI should end in the
 * spreadsheet viewer and put the file first in the recent-documents provider. An unknown extension
 * or an absent file should leave the launcher in front, with its message among app.texts(). Each
 * scenario builds a fresh StartApp, so no state from an earlier launch carries into the next.
 */
package com.tf.thinkdroid.common.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.tf.thinkdroid.calc.CalcViewerActivity;
import com.tf.thinkdroid.common.R;
import com.tf.thinkdroid.common.provider.RecentFilesProvider;
import com.tf.thinkdroid.manager.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** A1 and A2: the app started as the launcher and from VIEW intents, as the manifest joins it. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Test
    public void launcherOpensTheManagerHome() throws Exception {
        StartApp app = new StartApp();
        Activity front = app.launch(app.launcherIntent());
        assertEquals(HomeActivity.class, front.getClass());
    }

    @Test
    public void fileAndContentUriReachTheirViewer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The fixture is copied into the app's cache folder because DocumentsProvider below serves
        // files from that same folder, so one copy serves both the path start and the content-URI
        // start; REPLACE_EXISTING lets the test rerun over a leftover copy.
        File book = new File(context.getCacheDir(), "book.xlsx");
        try (InputStream in = getClass().getResourceAsStream("/calc/book.xlsx")) {
            Files.copy(in, book.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        StartApp app = new StartApp();
        assertEquals(CalcViewerActivity.class, app.launch(app.viewIntent(book.getPath())).getClass());
        // and the document is put at the top of the recent documents
        try (Cursor recent = context.getContentResolver().query(RecentFilesProvider.getRecentContentUri(context), null, null, null, null)) {
            assertTrue(recent.moveToFirst());
            assertEquals(book.getAbsolutePath(), recent.getString(recent.getColumnIndexOrThrow("file_path")));
        }

        // another app's document: copied by the launcher, then routed by its name
        Robolectric.setupContentProvider(DocumentsProvider.class, "test.documents");
        app = new StartApp();
        // The URI names the document only by its last segment, book.xlsx, which DocumentsProvider
        // maps back to the cache copy.
        Activity front = app.launch(app.viewIntent("content://test.documents/" + book.getName()));
        assertEquals(CalcViewerActivity.class, front.getClass());
        // The viewer's intent data is expected to be a local file path that exists, not the
        // content URI, so the stream must have been written to a file before the viewer started.
        assertTrue(new File(front.getIntent().getData().getPath()).exists());
    }

    /** Another app's provider of documents, serving the files of the app's cache folder. */
    public static class DocumentsProvider extends ContentProvider {
        private File file(Uri uri) {
            return new File(getContext().getCacheDir(), uri.getLastPathSegment());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The file is always opened read-only, whatever mode the caller asks for; a missing
            // file surfaces as FileNotFoundException.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets one row holding the display name and the byte size, whatever
            // projection or selection is asked; the display name carries the .xlsx extension used
            // for routing.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {uri.getLastPathSegment(), file(uri).length()});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; it needs no setup.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported, which leaves the display name from query as the only sign
            // of the document's kind.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider is read-only: insert gives no URI, and delete and update change nothing
            // and report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void unknownTypeAndMissingFileGiveTheLaunchersMessages() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The .zzz extension matches no viewer, and the file gets real content so that it exists;
        // the unknown-format message, not the not-found one, is then the expected outcome.
        File unknown = new File(context.getCacheDir(), "notes.zzz");
        try (FileWriter out = new FileWriter(unknown)) {
            out.write("not a document");
        }
        StartApp app = new StartApp();
        Activity front = app.launch(app.viewIntent(unknown.getPath()));
        // When no viewer takes the file, the launcher itself is expected to stay in front.
        assertEquals(TFLauncherActivity.class, front.getClass());
        assertTrue(app.texts().contains(context.getString(R.string.msg_invalid_format)));

        app = new StartApp();
        // gone.xlsx is never created, so the path has a known extension but no file behind it.
        app.launch(app.viewIntent(new File(context.getCacheDir(), "gone.xlsx").getPath()));
        // The not-found message is a format string filled with the bare file name, not the full
        // path.
        assertTrue(app.texts().contains(String.format(context.getString(R.string.msg_file_not_found), "gone.xlsx")));
    }
}
