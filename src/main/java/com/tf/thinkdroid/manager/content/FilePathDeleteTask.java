package com.tf.thinkdroid.manager.content;

import android.app.Fragment;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.tf.thinkdroid.manager.file.FileEntry;

/**
 * Background task for deleting single or multiple files given their file path.
 */
public final class FilePathDeleteTask extends ContentDeleteTask {

	public FilePathDeleteTask(Fragment fragment, Uri uri, boolean deleteAll) {
		super(fragment, uri, deleteAll);
	}

	@Override
	protected final String buildSelection(FileEntry selected) {
		// The path is quoted and escaped so quotes cannot break the selection. Example:
		// /sdcard/a'b.doc becomes '/sdcard/a''b.doc'.
		String selection = "file_path=" + DatabaseUtils.sqlEscapeString(selected.entry.getPath());
		return selection;
	}
}
