/*
 * Deletes rows from a content provider URI on a background thread, either all rows at once or one
 * row per given FileEntry, with subclasses supplying the per-entry selection through
 * buildSelection. Execution flows from doInBackground into runInBackground, whose published
 * indices reach onProgressValues and the listener on the UI thread; onResult or onCancelled then
 * notify the listener and show a toast if the fragment is still added.
 */
package com.tf.thinkdroid.manager.content;

import android.app.Fragment;
import android.net.Uri;
import android.widget.Toast;

import com.tf.thinkdroid.manager.R;
import com.tf.thinkdroid.manager.file.FileEntry;
import com.tf.thinkdroid.manager.local.task.FileOperationTask;

/**
 * Background task for deleting single or multiple entries from a content provider.
 */
public abstract class ContentDeleteTask extends FileOperationTask {
	/**
	 * When true, the entries passed to execute are ignored and a single delete with a null
	 * selection clears every row under uri.
	 */
	private boolean deleteAll = false;
	protected Uri uri;

	@Override
	protected Object doInBackground(Object[] params) {
		return runInBackground((FileEntry[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onResult((Integer) result);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		onProgressValues((Integer[]) values);
	}

	public ContentDeleteTask(Fragment fragment, Uri uri, boolean deleteAll) {
		setFragment(fragment);
		this.uri = uri;
		this.deleteAll = deleteAll;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		showProgressWithMessage(R.string.delete, R.string.msg_processing);
	}

	/**
	 * Helper to build the selection for a single entry
	 */
	protected abstract String buildSelection(FileEntry selected);
	
	/**
	 * Notify progress to listener
	 */
	@Override
	protected final void onProgressValues(Integer... progress) {
		super.onProgressValues(progress);
		if (listener == null) {
			return;
		}
		int index = progress[0];
		FileEntry selected = files[index];
		listener.onItemProcessed(selected);
	}
	
	@Override
	protected final Integer runInBackground(FileEntry... files) {
		super.runInBackground(files);
		if (deleteAll) {
			// delete all rows
			context.getContentResolver().
				delete(uri, null, null);
			context.getContentResolver().notifyChange(uri, null);
		} else {
			// prog is each entry's index in the array, so entries a, b, c publish 0, 1, 2, which
			// onProgressValues maps back to files[0], files[1], files[2].
			int prog = 0;
			for (FileEntry selected : files) {
				String selection = buildSelection(selected);
				// delete the matching rows
				context.getContentResolver().
					delete(uri, selection, null);
				context.getContentResolver().notifyChange(uri, null);
				// notify listeners
				publishProgress(new Integer[] {prog++});
			}
		}
		// The result is always 0; the row counts returned by delete are discarded.
		return 0;
	}

	@Override
	protected final void onResult(Integer result) {
		super.onResult(result);
		if (listener != null) {
			listener.onFinished();
		}
		// Once the fragment is detached there is no activity to show the toast with, so it is
		// skipped.
		if (fragment.isAdded()) {
			if (deleteAll) {
				Toast.makeText(fragment.getActivity(), R.string.msg_remove_all_success, 
						Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(fragment.getActivity(), R.string.msg_remove_success, 
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (listener != null) {
			listener.onCancelled();
		}
		if (fragment.isAdded()) {
			Toast.makeText(fragment.getActivity(), R.string.msg_delete_cancelled, 
					Toast.LENGTH_SHORT).show();
		}
	}
}
