/*
 * When a print task ends, clears the document's printTask field, and if no file came back (the
 * task failed or was cancelled) deletes whatever sits at the export path.
 */
package com.tf.thinkdroid.show.doc;

import java.io.File;

/**
 * Forgets the document's print export once it ends, and the copy if it failed.
 */
public final class PrintExportListener implements PrintTask.Listener {

	private final DocumentAccessor document;
	private final String exportPath;

	public PrintExportListener(DocumentAccessor document, String exportPath) {
		this.document = document;
		this.exportPath = exportPath;
	}

	@Override
	public void onPrintStarted(PrintTask task) {
	}

	@Override
	public void onPrintFinished(PrintTask task, File file, Throwable error) {
		document.printTask = null;
		// A null exportPath means there is nothing to remove.
		if (file == null && exportPath != null) {
			new File(exportPath).delete();
		}
	}
}
