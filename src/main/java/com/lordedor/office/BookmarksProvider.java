/*
 * Stores bookmarks in a single SQLite table, taking each row's type from the URI rather than from
 * the caller's values. Inserts and queries go through a lazily opened helper; deletes and updates
 * change nothing.
 */
package com.lordedor.office;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Keeps the viewers' bookmarks (BookmarksAdapter): one table, a row a bookmarked page; the last
 * path segment of the URI is the document type (hwp), and an empty one lists them all.
 */
public class BookmarksProvider extends ContentProvider {
    private static final String TABLE = "bookmarks";
    private static final String TYPE = "type";

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // Schema version 1 with an empty onUpgrade: a later version number would leave the old
        // table as it is.
        mHelper = new SQLiteOpenHelper(getContext(), "bookmarks.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + TYPE
                        + " TEXT, " + BookmarksAdapter.TITLE + " TEXT, " + BookmarksAdapter.SUMMARY + " TEXT, "
                        + BookmarksAdapter.PATH + " TEXT, " + BookmarksAdapter.PAGE + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String type(Uri uri) {
        // A URI ending in /hwp gives "hwp"; the bare base URI gives null, which query treats as
        // all types.
        return uri.getPathSegments().isEmpty() ? null : uri.getLastPathSegment();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Copies the values so the caller's object is not changed by the added type.
        ContentValues row = new ContentValues(values);
        row.put(TYPE, type(uri));
        long id = mHelper.getWritableDatabase().insert(TABLE, null, row);
        // SQLite returns -1 for a failed insert, reported as null; otherwise the row id is
        // appended, as in .../hwp/5.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String type = type(uri);
        // The caller's selection and arguments are not used; only the type from the URI filters
        // rows.
        return mHelper.getReadableDatabase().query(TABLE, projection, type == null ? null : TYPE + " = ?",
                type == null ? null : new String[] {type}, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
