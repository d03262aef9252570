/*
 * Action bar visibility state that offers no share, save, save-as, PDF export, copy-paste or
 * read-only-hidden items: every list getter returns null and every ID getter returns 0.
 */
package com.lordedor.office;

import com.tf.thinkdroid.common.app.ActionbarVisibilityState;
import com.tf.thinkdroid.common.widget.IActionbarManager;

public class LordedorViewerActionController extends ActionbarVisibilityState {

	public LordedorViewerActionController(IActionbarManager actionbarManager) {
		super(actionbarManager);
	}

	public int[] getShareList() {
		return null;
	}

	public int getSaveID() {
		return 0;
	}

	public int getSaveAsID() {
		return 0;
	}

	public int getPdfExportID() {
		return 0;
	}

	public int[] getCopyPastList() {
		return null;
	}

	public int[] getReadOnlyInvisibleList() {
		return null;
	}
}
