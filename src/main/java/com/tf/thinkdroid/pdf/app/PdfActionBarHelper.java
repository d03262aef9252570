/*
 * Gives the action-bar visibility base class empty answers: no share entries, 0 for the save,
 * save-as and PDF-export ids, and null for the read-only and copy-paste lists.
 */
package com.tf.thinkdroid.pdf.app;

import com.tf.thinkdroid.common.app.ActionbarVisibilityState;
import com.tf.thinkdroid.common.widget.IActionbarManager;

/**
 * This class is helper class for showing/hiding action button
 */
public final class PdfActionBarHelper extends ActionbarVisibilityState {

	public PdfActionBarHelper(IActionbarManager m) {
		super(m);
	}

	@Override
	public int[] getShareList() {
		return new int[0];
	}

	@Override
	public int getSaveID() {
		return 0;
	}

	@Override
	public int getSaveAsID() {
		return 0;
	}

	@Override
	public int getPdfExportID() {
		return 0;
	}

	@Override
	public int[] getReadOnlyInvisibleList() {
		return null;
	}

	@Override
	public int[] getCopyPastList() {
		return null;
	}

}
