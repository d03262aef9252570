/*
 * Queries the recent-files content provider for rows with state=1 and turns each row whose path
 * still names an existing regular file into a FileEntry. Rows that point at a directory or a
 * missing file are skipped and later deleted from the provider. When a filter has been set through
 * setFilterMode before loadFiles runs, it can also drop existing files, but those rows stay in the
 * provider. If the query returns no cursor, loadFiles returns null rather than an empty list.
 */
package com.tf.thinkdroid.manager.content;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.format.Formatter;

import com.tf.thinkdroid.common.provider.RecentFilesProvider;
import com.tf.thinkdroid.common.util.DisplayUtils;
import com.tf.thinkdroid.manager.ManagerPrefs;
import com.tf.thinkdroid.manager.file.FileEntry;
import com.tf.thinkdroid.manager.file.LocalFile;
import com.tf.thinkdroid.manager.util.FileFilter2;
import com.tf.thinkdroid.manager.util.FileIconResolver;

import java.util.ArrayList;
import java.util.Date;

/**
 * Recently used files loader.
 */
public final class RecentFileLoader extends FileListTask {

    // Query uri
    private Uri contentUri;

    // File filter
    private FileFilter2 filter;

    /**
     * The provider URI is resolved once here and reused for both the query and the deletes in
     * loadFiles.
     */
    public RecentFileLoader(Context context) {
        super(context);
        contentUri = RecentFilesProvider.getRecentContentUri(context);
    }

    /**
     * Builds a new filter on every call and reads the show-hidden-files preference at that moment,
     * so a later preference change only takes effect after this is called again.
     */
    public final void setFilterMode(int mode) {
        filter = new FileFilter2(ManagerPrefs.getInstance(context).isShowHiddenFiles());
        filter.filterMode = mode;
    }

    @Override
    protected final ArrayList<FileEntry> loadFiles() {
        // IDs of stale rows are collected here and deleted only after the cursor is closed, so no
        // rows are removed while the cursor over them is still being read.
        ArrayList<Integer> removeDB = new ArrayList<Integer>();

        // Query the recent files provider
        Cursor c =
                context.getContentResolver().query(contentUri, null,
                        "state=1", null, null);

        // Check document list
        ArrayList<FileEntry> fileEntries = null;
        // With a null cursor, fileEntries stays null and null is returned, so callers must tell
        // null apart from an empty list.
        if (c != null) {
            // Extract column index
            int filePathIndex =
                    c.getColumnIndexOrThrow("file_path");
            int docNameIndex = c.getColumnIndexOrThrow("name");
            int indexSize =
                    c.getColumnIndexOrThrow("file_size");
            int indexModified =
                    c.getColumnIndexOrThrow("modify_date");
            int indexID = c.getColumnIndexOrThrow(BaseColumns._ID);

            // Extract documents
            fileEntries = new ArrayList<FileEntry>();
            FileEntry tempDocumentEntry;
            int itemCount = c.getCount();
            String tempName, tempPath;
            int tempID;
            LocalFile tempFile;
            long tempSize, tempModified;
            String tempSizeStr, tempDateStr;
            // Cancellation ends the loop early and returns a partial list, but any stale IDs
            // already collected are still deleted below.
            for (int i = 0; i < itemCount && !isCancelled(); i++) {
                c.moveToPosition(i);

                tempPath = c.getString(filePathIndex);
                tempID = c.getInt(indexID);
                tempFile = new LocalFile(tempPath);

                if (tempFile.isDirectory()) {
                    // Exclude directories and remove them from DB
                    removeDB.add(tempID);
                    continue;
                } else if (!tempFile.exists()) {
                    // Exclude deleted files and remove them from DB
                    removeDB.add(tempID);
                    continue;
                }

                // Extract information
                tempName = c.getString(docNameIndex);
                tempSize = c.getLong(indexSize);
                tempModified = c.getLong(indexModified);

                // Build an entry
                tempDocumentEntry = new FileEntry();

                tempDocumentEntry.id = tempID;
                tempDocumentEntry.entry = tempFile;
                tempDocumentEntry.label = tempName;
                tempDocumentEntry.iconResId = FileIconResolver.getFileIconResId(tempName);

                // Format size and date (the text is not used)
                tempSizeStr = Formatter.formatFileSize(context, tempSize);
                tempDateStr = DisplayUtils.formatDate(context, new Date(tempModified));
                // Size and modification time come from the file on disk, not from the cursor
                // values read above, so the entry reflects the file's current state.
                tempDocumentEntry.size = tempFile.getLength();
                tempDocumentEntry.modified = tempFile.lastModified();

                tempDocumentEntry.location = tempFile.getParent();

                // Apply filters
                if (filter != null && !filter.accept(tempFile))
                    continue;

                // Files rejected by the filter are only hidden from this result and are not added
                // to removeDB.
                fileEntries.add(tempDocumentEntry);
            }

            // Close the cursor after using it
            c.close();
        }

        // Remove non-existing files from DB
        for (Integer i : removeDB) {
            // Issues one delete per stale ID rather than a single batched statement.
            String where = BaseColumns._ID + "=" + "\"" + String.valueOf(i) + "\"";
            String[] whereArgs = null;
            context.getContentResolver().delete(contentUri, where, whereArgs);
        }

        return fileEntries;
    }
}
