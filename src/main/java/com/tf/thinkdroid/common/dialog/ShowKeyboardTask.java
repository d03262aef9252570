/*
 * Focuses the input field and asks the input method to show the soft keyboard; InputDialog.show
 * posts this 100 ms later so it runs once the dialog window is up.
 */
package com.tf.thinkdroid.common.dialog;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.tf.thinkdroid.common.util.InputMethodUtil;

final class ShowKeyboardTask implements Runnable {
    private final InputDialog dialog;

    ShowKeyboardTask(InputDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dialog.inputField.requestFocus();
        InputMethodUtil.showSoftInput((InputMethodManager) dialog.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE), dialog.inputField, 0, null);
    }
}
