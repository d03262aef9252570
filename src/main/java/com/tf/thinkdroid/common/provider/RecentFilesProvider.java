/*
 * Keeps two lists of files in an SQLite database behind a content provider: recent documents and
 * favorites, each stored in a table named after its URI path. Callers usually go through
 * addToRecent, which reads a file's name, absolute path, size and modification time and inserts
 * them through the resolver. Inserting removes any row with the same file_path first, so the fresh
 * row gets the highest _id. query sorts recent rows newest first and favorites oldest first unless
 * a sort order is given. Every change notifies the table URI, so cursors from query refresh.
 */
package com.tf.thinkdroid.common.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The documents opened lately and the starred files, in a small database: content://&lt;package&gt;
 * .provider.recentfiles/recent (columns name, description, file_path, file_size, modify_date,
 * state; newest first) and .../favorite (name, file_path, file_size, modify_date; in the order
 * starred). A path is listed once: adding it again moves it to the top.
 */
public class RecentFilesProvider extends ContentProvider {

    private static final String RECENT = "recent";
    private static final String FAVORITE = "favorite";
    private static final int MATCH_RECENT = 1;
    private static final int MATCH_FAVORITE = 2;

    private SQLiteOpenHelper helper;
    private UriMatcher matcher;

    private static String getAuthority(Context context) {
        return context.getPackageName() + ".provider.recentfiles";
    }

    public static Uri getRecentContentUri(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/" + RECENT);
    }

    public static Uri getFavoriteContentUri(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/" + FAVORITE);
    }

    /** Puts the file at path at the top of the recent documents. */
    public static void addToRecent(Context context, String path) {
        java.io.File file = new java.io.File(path);
        ContentValues values = new ContentValues();
        values.put("name", file.getName());
        values.put("file_path", file.getAbsolutePath());
        // For a missing or unreadable file, File.length and lastModified both give 0, so the row
        // is still added with size and date 0.
        values.put("file_size", file.length());
        values.put("modify_date", file.lastModified());
        context.getContentResolver().insert(getRecentContentUri(context), values);
    }

    @Override
    public boolean onCreate() {
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(getAuthority(getContext()), RECENT, MATCH_RECENT);
        matcher.addURI(getAuthority(getContext()), FAVORITE, MATCH_FAVORITE);
        // Both tables are created together on the first open of recentfiles.db. The state column
        // defaults to 1 for rows inserted without it, as addToRecent inserts them.
        helper = new SQLiteOpenHelper(getContext(), "recentfiles.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + RECENT + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " name TEXT, description TEXT, file_path TEXT NOT NULL, file_size INTEGER,"
                        + " modify_date INTEGER, state INTEGER DEFAULT 1)");
                db.execSQL("CREATE TABLE " + FAVORITE + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " name TEXT, file_path TEXT NOT NULL, file_size INTEGER, modify_date INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * Only the bare table URIs match. A URI with an id appended, like the one insert returns,
     * throws IllegalArgumentException here and so in every provider method.
     */
    private String table(Uri uri) {
        switch (matcher.match(uri)) {
        case MATCH_RECENT:
            return RECENT;
        case MATCH_FAVORITE:
            return FAVORITE;
        default:
            throw new IllegalArgumentException("unknown uri " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (sortOrder == null) {
            // Example: rows with _id 4 and 7 come back 7 then 4 from recent, but 4 then 7 from
            // favorite.
            sortOrder = BaseColumns._ID + (RECENT.equals(table) ? " DESC" : " ASC");
        }
        Cursor c = helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
        // Lets the cursor hear the notifyChange calls that insert, delete and update make on the
        // same URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        String path = values.getAsString("file_path");
        if (path != null) {
            // Deleting the old row first keeps one row per path and moves it to the top. With
            // a.doc at _id 3 and b.doc at _id 4, adding a.doc again removes 3 and inserts 5, so
            // recent lists a.doc, b.doc. AUTOINCREMENT never reuses an id, so the new row sorts
            // above all others.
            db.delete(table, "file_path=?", new String[] { path });
        }
        long id = db.insert(table, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // SQLiteDatabase.insert returns -1 on failure, which becomes null; otherwise the new row
        // id is appended to the table URI.
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        if (n > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        if (n > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.tf." + table(uri);
    }
}
