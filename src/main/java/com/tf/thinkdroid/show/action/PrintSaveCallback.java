/*
 * Follows a print task that writes the print copy of a changed or protected presentation: it shows
 * the print dialog while the task runs and, when a file comes back and a print app's request is
 * held, hands the file to that app.
 */
package com.tf.thinkdroid.show.action;

import android.content.Intent;
import android.net.Uri;

import com.tf.thinkdroid.common.util.IntentUtils;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.doc.PrintTask;

import java.io.File;

/**
 * Hands the print copy of a changed or protected presentation to the print app that asked.
 */
public final class PrintSaveCallback implements PrintTask.Listener {

	private final PrintAction action;
	private final ShowActivity activity;

	public PrintSaveCallback(PrintAction action, ShowActivity activity) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public void onPrintStarted(PrintTask task) {
		// The dialog opens when the task starts and is closed in onPrintFinished.
		activity.showPrintDialog();
	}

	@Override
	public void onPrintFinished(PrintTask task, File file, Throwable error) {
		// The dialog is closed whether or not a file was written.
		activity.dismissPrintDialog();
		if (file != null && activity.printIntent != null) {
			// The request is copied so the held intent keeps its own data; only the copy gets the
			// PDF's file URI and type.
			Intent print = new Intent(activity.printIntent);
			print.setDataAndType(Uri.fromFile(file), "application/pdf");
			IntentUtils.startActivityForResult(activity, print, 7369332);
		}
	}
}
