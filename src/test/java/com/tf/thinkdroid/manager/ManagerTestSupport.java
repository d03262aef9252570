/*
 * Gives the manager tests one way to build a phone-like world and read it back. storage() has to
 * come first in a test: it clears the singletons that outlive tests, then creates shadow external
 * storage and maps the package to this process's uid. Files written there reach the app directly,
 * or through MediaIndex, an in-memory SQLite table served as a content provider. The waiting
 * helpers move the shadow clock and drain the main looper so that posted and background work
 * finishes. The view helpers walk the tree to find, read and tap list rows by their text.
 */
package com.tf.thinkdroid.manager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * What the manager's tests share: a phone's shared storage, a media index of the documents on it
 * (the platform's media provider is absent under Robolectric), and finding views by their text.
 */
public final class ManagerTestSupport {

    /**
     * No instances are made; every helper is static.
     */
    private ManagerTestSupport() {
    }

    /** Shared storage as a phone has it; returns its root. */
    public static File storage() {
        resetStatics();
        // Registers a "storage" dir with the shadow environment, so getExternalStorageDirectory
        // points at a real folder.
        ShadowEnvironment.addExternalDir("storage");
        // Maps this process's uid to the app's package, so a lookup of the caller's package by uid
        // finds the app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setPackagesForUid(Process.myUid(), RuntimeEnvironment.getApplication().getPackageName());
        File root = Environment.getExternalStorageDirectory();
        // The directory may not exist yet; mkdirs simply returns false when it already does.
        root.mkdirs();
        return root;
    }

    /**
     * A new app process: the singletons that outlive a test under Robolectric (which keeps the
     * classes loaded between tests) start again.
     */
    static void resetStatics() {
        // Fields are found by name through reflection, so a renamed field fails at once with an
        // AssertionError. FileProvider's map is emptied in place, while the other singletons are
        // set to null.
        clear(android.support.v4.content.FileProvider.class, "sCache");
        set(ManagerPrefs.class, "instance", null);
        set(com.tf.thinkdroid.manager.online.OnlineServiceFactory.class, "instance", null);
        set(ActivityHelper.class, "mInstance", null);
        // Tap timestamps and cached search results are static too; if they were left over, a
        // previous test's tap or query could change what this test sees.
        com.tf.thinkdroid.manager.util.ManagerUtils.resetTapState();
        com.tf.thinkdroid.manager.local.SearchQueries.clearCache();
    }

    /**
     * Works only on static fields, because the receiver passed is null; setAccessible also reaches
     * private fields.
     */
    private static void set(Class<?> type, String field, Object value) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            // Turns a missing field or a refused access into a test failure, so callers need no
            // checked exceptions.
            throw new AssertionError(e);
        }
    }

    /**
     * Empties a static Map in place; a field of any other type throws ClassCastException.
     */
    private static void clear(Class<?> type, String field) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            ((java.util.Map<?, ?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Creates dir and its parents, then writes size zero bytes to dir/name, replacing any file of
     * that name, and returns the file.
     */
    public static File write(File dir, String name, int size) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
        return f;
    }

    public static void idle() {
        // the app ignores taps that follow another within a second (multi-tap guard)
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(1100));
        // Twenty passes with 20 ms of real sleep between them, about 0.4 s, give background
        // threads time to post their results, which the next pass then runs.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        // A last drain runs anything posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a list that watches its folder reload after a change (it waits half a second). */
    public static void settle() throws InterruptedException {
        idle();
        // Sleeps 700 ms of real time, more than the half second, between two idles, so the reload
        // is both started and delivered.
        Thread.sleep(700);
        idle();
    }

    /** Lets the app run until the condition holds (at most 10 s). */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The deadline is in real time, while each pass moves the shadow clock 100 ms, so delays
        // on the app's clock pass much faster than the 10 s limit.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(100));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Once the condition holds, one more idle runs whatever is still posted.
        idle();
    }

    /** The visible view whose text is exactly the given text, or null. */
    public static View findText(View root, String text) {
        // A view that is not VISIBLE hides its whole subtree, so the search stops there for both
        // GONE and INVISIBLE.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is exact and case-sensitive; the first match in depth-first order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = findText(g.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    public static View findText(Activity a, String text) {
        // Starting at the decor view also finds text outside the content area.
        return findText(a.getWindow().getDecorView(), text);
    }

    /** Taps the list row that shows the text. */
    public static void clickRow(Activity a, String text) {
        View v = findText(a, text);
        if (v == null) {
            throw new AssertionError("no row " + text);
        }
        // Climbs from the text to the direct child of the RecyclerView, so the row itself is
        // clicked rather than its label.
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    /** The names shown by the list's rows, top down. */
    public static java.util.List<String> names(Activity a) {
        androidx.recyclerview.widget.RecyclerView list =
                (androidx.recyclerview.widget.RecyclerView) a.findViewById(com.tf.thinkdroid.manager.viewer.R.id.list);
        java.util.List<String> names = new java.util.ArrayList<String>();
        // Only rows that are laid out are children, so rows scrolled out of view are not listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(com.tf.thinkdroid.manager.viewer.R.id.filelist_item_name))
                    .getText().toString());
        }
        return names;
    }

    /** The row's view (the child of the list) that shows the text. */
    public static View row(Activity a, String text) {
        View v = findText(a, text);
        // Unlike clickRow, text that is not found gives null instead of a failure.
        while (v != null && !(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /**
     * The media index of shared storage (the files table of MediaStore), over the files given:
     * the app's queries run on it as SQL.
     */
    public static class MediaIndex extends ContentProvider {
        /**
         * One database serves all installs; each install replaces it, and query and delete use
         * whichever was installed last.
         */
        static SQLiteDatabase db;

        public static void install(File... files) {
            // Registers the provider under the authority "media", which MediaStore content URIs
            // use, so the app's media queries reach this class.
            Robolectric.setupContentProvider(MediaIndex.class, "media");
            db = SQLiteDatabase.create(null);
            // Only _id, _data and title exist, so a query naming any other column fails in SQLite.
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT)");
            for (File f : files) {
                ContentValues v = new ContentValues();
                v.put("_data", f.getPath());
                // title holds the full file name, extension included.
                v.put("title", f.getName());
                db.insert("files", null, v);
            }
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The URI is ignored: every query reads the one files table, passing the app's
            // selection, arguments and sort to SQL unchanged.
            return db.query("files", projection, selection, args, null, null, sort);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // insert and update change nothing; only delete touches the table.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("files", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        static Uri filesUri() {
            // The same files URI of the external volume that the app queries.
            return MediaStore.Files.getContentUri("external");
        }
    }
}
