/*
 * Receives the end of a print task: it clears the action's task, closes the print dialog and, when
 * a file was written and a print app's request is held, sends that request on with the file.
 */
package com.tf.thinkdroid.show.action;

import com.tf.thinkdroid.common.util.IntentUtils;
import com.tf.thinkdroid.show.doc.PrintTask;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Hands the pages written for printing to the print app that asked for them, and frees the
 * print action for the next print.
 */
public final class PrintListener implements PrintTask.Listener {

	private final PrintAction action;

	public PrintListener(PrintAction action) {
		this.action = action;
	}

	@Override
	public void onPrintStarted(PrintTask task) {
	}

	@Override
	public void onPrintFinished(PrintTask task, File file, Throwable error) {
		// The task is cleared before the hand-off, so a new print can start once this one has
		// ended.
		action.printTask = null;
		action.getShowActivity().dismissPrintDialog();
		Intent request = action.getShowActivity().printIntent;
		// Nothing is sent when no file was written or no request from a print app is held.
		if (file != null && request != null) {
			// The copy keeps the request's action and extras; only its data and type become the
			// written PDF.
			Intent print = new Intent(request);
			print.setDataAndType(Uri.fromFile(file), "application/pdf");
			// The same request code is used by PrintSaveCallback, so the activity handles both
			// hand-offs alike.
			IntentUtils.startActivityForResult(action.getShowActivity(), print, 7369332);
		}
	}
}
