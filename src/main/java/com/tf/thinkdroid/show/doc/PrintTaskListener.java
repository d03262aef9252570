/*
 * When a print task starts, sets the document's state to 10; the finish callback is empty, so this
 * listener never moves the state back.
 */
package com.tf.thinkdroid.show.doc;

import java.io.File;

/**
 * Tells the document's listeners that a print starts (state 10: the screen shows that it
 * prepares the print).
 */
public final class PrintTaskListener implements PrintTask.Listener {

	private final DocumentAccessor document;

	public PrintTaskListener(DocumentAccessor document) {
		this.document = document;
	}

	@Override
	public void onPrintStarted(PrintTask task) {
		document.setState(10);
	}

	@Override
	public void onPrintFinished(PrintTask task, File file, Throwable error) {
	}
}
