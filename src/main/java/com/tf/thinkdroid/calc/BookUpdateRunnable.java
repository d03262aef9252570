/*
 * Switches the activity's book view to one sheet and redraws it. The sheet is captured at
 * construction and applied when run() executes.
 */
package com.tf.thinkdroid.calc;

import com.tf.cvcalc.doc.Sheet;

final class BookUpdateRunnable implements Runnable {
	private final CalcViewerActivity activity;
	private final Sheet sheet;

	BookUpdateRunnable(CalcViewerActivity activity, Sheet sheet) {
		this.activity = activity;
		this.sheet = sheet;
	}

	@Override
	public final void run() {
		activity.bookView.setSheet(sheet);
		activity.bookView.refresh();
	}
}
