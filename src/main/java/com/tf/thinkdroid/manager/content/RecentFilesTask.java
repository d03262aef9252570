/*
 * Loads the recent-file list through FavoritesUtil.loadEntries on a background thread, and
 * FileListTask hands the result to its listener.
 */
package com.tf.thinkdroid.manager.content;

import android.content.Context;

import com.tf.thinkdroid.manager.file.FileEntry;
import com.tf.thinkdroid.manager.util.FavoritesUtil;

import java.util.ArrayList;

/**
 * @see FileListTask
 */
public final class RecentFilesTask extends FileListTask {

	public RecentFilesTask(Context context) {
		super(context);
	}
	
	@Override
	protected final ArrayList<FileEntry> loadFiles() {
		return FavoritesUtil.loadEntries(context);
	}
	
}
