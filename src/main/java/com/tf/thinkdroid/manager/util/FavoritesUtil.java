/*
 * Keeps favourites as rows keyed by file_path in the provider behind RecentFilesProvider's
 * favourite URI. isFavorite guards addFavorite against duplicates. removeFavorite and
 * updateFavorite keep the rows in step with deletes, renames and moves, including entries under a
 * folder. loadEntries builds display entries from the rows whose files still exist. Each write
 * ends with notifyChange on the favourite URI so observers reload, except that removeFavorite
 * leaves this to the caller's flag.
 */
package com.tf.thinkdroid.manager.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.tf.thinkdroid.common.provider.RecentFilesProvider;
import com.tf.thinkdroid.manager.file.FileEntry;
import com.tf.thinkdroid.manager.file.FileNode;
import com.tf.thinkdroid.manager.file.LocalFile;

import java.util.ArrayList;

/**
 * The starred files and folders, kept under RecentFilesProvider's favourite URI (columns name,
 * file_path, file_size, modify_date).
 */
public final class FavoritesUtil {

    private FavoritesUtil() {
    }

    public static boolean isFavorite(Context context, FileNode node) {
        if (node == null) {
            return false;
        }
        Cursor c = null;
        try {
            c = context.getContentResolver().query(RecentFilesProvider.getFavoriteContentUri(context),
                    new String[] { BaseColumns._ID }, "file_path=?", new String[] { node.getPath() }, null);
            // Any provider failure reads as not starred, which lets addFavorite go on to insert.
            return c != null && c.getCount() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public static void addFavorite(Context context, FileNode node) {
        // A path that is already starred is not inserted again, so each path has at most one row.
        if (isFavorite(context, node)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("name", node.getName());
        values.put("file_path", node.getPath());
        // Size and date are stored as they are at starring time, while loadEntries reads fresh
        // values from the file instead.
        values.put("file_size", node.getLength());
        values.put("modify_date", node.getLastModified());
        Uri uri = RecentFilesProvider.getFavoriteContentUri(context);
        context.getContentResolver().insert(uri, values);
        context.getContentResolver().notifyChange(uri, null);
    }

    /**
     * @param withChildren also unstar what lies under the node (a deleted folder)
     * @param notify tell the observers of the favourites
     */
    public static void removeFavorite(Context context, FileNode node, boolean withChildren, boolean notify) {
        Uri uri = RecentFilesProvider.getFavoriteContentUri(context);
        ContentResolver cr = context.getContentResolver();
        try {
            cr.delete(uri, "file_path=?", new String[] { node.getPath() });
            if (withChildren) {
                // The trailing slash keeps "/a/b" from matching a sibling such as "/a/bc".
                cr.delete(uri, "file_path LIKE ?", new String[] { node.getPath() + "/%" });
            }
        } catch (Exception e) {
            // A failed delete returns without notifying, even when notify is true.
            return;
        }
        if (notify) {
            cr.notifyChange(uri, null);
        }
    }

    /**
     * A starred node that was renamed or moved keeps its star under its new path (for a folder,
     * so do the starred entries under it).
     */
    public static void updateFavorite(Context context, FileNode oldNode, FileNode newNode, boolean isDir) {
        Uri uri = RecentFilesProvider.getFavoriteContentUri(context);
        ContentResolver cr = context.getContentResolver();
        ArrayList<String[]> moved = new ArrayList<String[]>();
        Cursor c = null;
        try {
            // All paths are read and the changes collected first, then applied only after the
            // cursor is closed, so no row is updated while it is being iterated.
            c = cr.query(uri, new String[] { "file_path" }, null, null, null);
            if (c == null) {
                return;
            }
            String oldPath = oldNode.getPath();
            while (c.moveToNext()) {
                String path = c.getString(0);
                if (path.equals(oldPath)) {
                    moved.add(new String[] { path, newNode.getPath(), newNode.getName() });
                } else if (isDir && path.startsWith(oldPath + "/")) {
                    String newPath = newNode.getPath() + path.substring(oldPath.length());
                    // The name is worked out from the new path, because newNode gives only the top
                    // node's name.
                    moved.add(new String[] { path, newPath, new LocalFile(newPath).getName() });
                }
            }
        } catch (Exception e) {
            return;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        for (String[] m : moved) {
            ContentValues values = new ContentValues();
            values.put("file_path", m[1]);
            values.put("name", m[2]);
            cr.update(uri, values, "file_path=?", new String[] { m[0] });
        }
        if (!moved.isEmpty()) {
            cr.notifyChange(uri, null);
        }
    }

    /**
     * The starred entries that still exist, in the order they were starred.
     */
    public static ArrayList<FileEntry> loadEntries(Context context) {
        ArrayList<FileEntry> entries = new ArrayList<FileEntry>();
        Cursor c = null;
        try {
            c = context.getContentResolver().query(RecentFilesProvider.getFavoriteContentUri(context),
                    new String[] { BaseColumns._ID, "file_path" }, null, null, BaseColumns._ID + " ASC");
            if (c == null) {
                return entries;
            }
            while (c.moveToNext()) {
                LocalFile file = new LocalFile(c.getString(1));
                // Rows for files that no longer exist are skipped but not deleted, so they show
                // again if the file comes back.
                if (!file.exists()) {
                    continue;
                }
                FileEntry e = new FileEntry();
                e.entry = file;
                e.id = c.getInt(0);
                e.label = file.getName();
                // Folders show size 0 rather than their directory length.
                e.size = file.isDirectory() ? 0 : file.getLength();
                e.modified = file.lastModified();
                e.location = file.getParent();
                e.iconResId = file.isDirectory() ? com.tf.thinkdroid.manager.R.drawable.ic_folder
                        : FileIconResolver.getFileIconResId(file.getName());
                entries.add(e);
            }
        } catch (Exception e) {
            // no provider: no favourites
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return entries;
    }
}
