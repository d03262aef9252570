/*
 * A PrintTask whose execute(ShowDoc, String, Boolean) passes the path on to the inherited execute,
 * so the PDF is written to that file on a background thread; the constructor registers the given
 * callback as the task's listener.
 */
package com.tf.thinkdroid.show.doc;

import android.os.Handler;

import com.tf.show.doc.ShowDoc;
import com.tf.thinkdroid.show.ShowActivity;

/**
 * Writes a copy of a changed or protected presentation for a print app: its pages, to the path
 * the print action exports to; the callback then hands the copy to the print app.
 */
public final class PrintExportTask extends PrintTask {

	private final ShowActivity activity;

	public PrintExportTask(Handler handler, PrintTask.Listener callback, ShowActivity activity, DocumentAccessor document) {
		this.activity = activity;
		addListener(callback);
	}

	/** @param template whether the copy is a template (a print copy never is) */
	public void execute(ShowDoc document, String path, Boolean template) {
		execute(activity, path);
	}
}
