/*
 * Scans the fonts folder under a storage path for .ttf and .otf files and reads each file's name
 * table through AndroidFontAnalyzer. The family names are recorded per locale in a FontDownloader,
 * which is wrapped in a FontFile. query rebuilds that list on every call from the application's
 * storage path and returns one row per font, with its English family name and built path. The
 * provider is read-only.
 */
package com.tf.thinkdroid.manager.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.tf.common.font.AndroidFontAnalyzer;
import com.tf.common.util.algo.SparseArray;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.manager.font.FontDownloader;
import com.tf.thinkdroid.manager.font.FontFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The fonts that the user downloaded into the "fonts" folder of the application's storage, with
 * their family names as the font files give them; query lists them (columns family, path).
 */
public class FontProvider extends ContentProvider {

    /** The downloaded fonts under storagePath. */
    public static ArrayList<FontFile> getFonts(Context context, String storagePath) {
        ArrayList<FontFile> list = new ArrayList<FontFile>();
        // listFiles returns null when the folder is missing or can't be read, which gives an empty
        // list.
        File[] files = new File(storagePath, "fonts").listFiles();
        if (files == null) {
            return list;
        }
        for (File f : files) {
            // The name is lowercased with a fixed locale, so "FONT.TTF" matches whatever the
            // device language.
            String name = f.getName().toLowerCase(Locale.US);
            if (!name.endsWith(".ttf") && !name.endsWith(".otf")) {
                continue;
            }
            SparseArray<AndroidFontAnalyzer.FontName> names = AndroidFontAnalyzer.getFontName(f.getAbsolutePath());
            // Files whose names can't be read, or that have no names, are skipped rather than
            // listed without a family.
            if (names == null || names.size() == 0) {
                continue;
            }
            FontDownloader downloader = new FontDownloader();
            for (int i = 0; i < names.size(); i++) {
                Locale locale = localeOf(names.keyAt(i));
                // Every language id not in localeOf's list maps to English, so several ids may
                // feed the English name, in the order the table gives them.
                if (names.valueAt(i).family != null) {
                    downloader.putFamilyName(locale, names.valueAt(i).family);
                }
            }
            list.add(new FontFile(f, downloader));
        }
        return list;
    }

    /** The locale of a Windows language id (English for those not listed). */
    private static Locale localeOf(int lcid) {
        switch (lcid) {
        case 1042:
            return Locale.KOREAN;
        case 1041:
            return Locale.JAPANESE;
        case 2052:
            return Locale.SIMPLIFIED_CHINESE;
        case 1028:
            return Locale.TRADITIONAL_CHINESE;
        default:
            return Locale.ENGLISH;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor c = new MatrixCursor(new String[] { "family", "path" });
        for (FontFile f : getFonts(getContext(), StoragePaths2.getStoragePath(getContext()))) {
            // The family column holds the English name, which may come from any language id that
            // localeOf does not list.
            c.addRow(new Object[] { f.downloader.getFamilyName(Locale.ENGLISH), f.buildPath() });
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.tf.font";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Fonts change only when files are added to or removed from the folder, so every write is
        // refused.
        throw new UnsupportedOperationException("the fonts are files");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the fonts are files");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the fonts are files");
    }
}
