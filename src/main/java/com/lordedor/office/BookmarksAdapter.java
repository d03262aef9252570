/*
 * Builds bookmark rows for BookmarksProvider from the four column names. The provider's authority
 * comes from the package name, and insert sends one row through the content resolver.
 */
package com.lordedor.office;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

/** The viewer's bookmarks: a page of a document, kept by BookmarksProvider. */
public class BookmarksAdapter {
    public static final String TITLE = "title";
    public static final String SUMMARY = "summary";
    public static final String PATH = "path";
    public static final String PAGE = "page";

    public static Uri getBaseUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".provider.bookmarks");
    }

    /**
     * uri should end in the document type segment, which the provider stores; the result is the
     * new row's URI or null.
     */
    public static Uri insert(Context context, Uri uri, String title, String summary, String path, int page) {
        ContentValues values = new ContentValues();
        values.put(TITLE, title);
        values.put(SUMMARY, summary);
        values.put(PATH, path);
        values.put(PAGE, page);
        return context.getContentResolver().insert(uri, values);
    }
}
