/*
 * Shows the soft keyboard for a view through the given input method manager, giving the view focus
 * first.
 */
package com.tf.thinkdroid.common.util;

import android.os.ResultReceiver;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Soft keyboard helper. */
public final class InputMethodUtil {

	private InputMethodUtil() {
	}

	/**
	 * Asks for the soft keyboard on the view. The view takes focus first, as the input method only
	 * serves the focused view. Returns whether the request was taken.
	 */
	public static boolean showSoftInput(InputMethodManager imm, View view, int flags, ResultReceiver resultReceiver) {
		// A null manager or view sends no request and is reported as false.
		if (imm == null || view == null) {
			return false;
		}
		if (!view.hasFocus()) {
			view.requestFocus();
		}
		return imm.showSoftInput(view, flags, resultReceiver);
	}
}
