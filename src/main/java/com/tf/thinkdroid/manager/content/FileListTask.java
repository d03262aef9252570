package com.tf.thinkdroid.manager.content;

import android.content.Context;
import android.os.AsyncTask;

import com.tf.thinkdroid.manager.file.FileEntry;

import java.util.ArrayList;

/**
 * base implementation for an Android task that loads files
 * to be used with file lists
 */
public abstract class FileListTask extends AsyncTask<Void, Void, ArrayList<FileEntry>> {
	protected LoadListener listener;
	
	/**
	 * Callback for load operations
	 */
	public interface LoadListener {
		/**
		 * triggered on load start
		 */
		void onLoadStart();
		
		/**
		 * callback called on load finish
		 * @param leaves list of loaded file entries
		 */
		void onLoadFinished(ArrayList<FileEntry> leaves);
	}

	protected Context context;

	@Override
	protected ArrayList<FileEntry> doInBackground(Void... params) {
		return loadFiles();
	}
	
	/**
	 * override to load appropriate type of files
	 * @return list of file entries after being loaded
	 */
	protected abstract ArrayList<FileEntry> loadFiles();
	
	/**
	 * @param context Android context
	 */	
	public FileListTask(Context context) {
		this.context = context; 
	}
	
	/**
	 * Must be set before execute, or onLoadStart is missed. With no listener, both callbacks are
	 * skipped.
	 */
	public final void setListener(LoadListener l) {
		this.listener = l;
	}
	
	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onLoadStart();
		}
	}
	
	@Override
	protected void onPostExecute(ArrayList<FileEntry> result) {
		if (listener != null) {
			listener.onLoadFinished(result);
		}
	}
}
