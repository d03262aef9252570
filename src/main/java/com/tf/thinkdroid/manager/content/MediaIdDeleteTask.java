package com.tf.thinkdroid.manager.content;

import android.app.Fragment;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.tf.thinkdroid.manager.file.FileEntry;

/**
 * Background task for deleting single or multiple files given their media IDs.
 */
public final class MediaIdDeleteTask extends ContentDeleteTask {

	public MediaIdDeleteTask(Fragment fragment, Uri uri, boolean deleteAll) {
		super(fragment, uri, deleteAll);
	}

	@Override
	protected final String buildSelection(FileEntry selected) {
		// The entry's id value is matched against _ID as a quoted literal. Example: id 42
		// gives _id='42', which SQLite compares as an integer against the integer column.
		String selection = android.provider.MediaStore.MediaColumns._ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(selected.id));
		return selection;
	}
}
