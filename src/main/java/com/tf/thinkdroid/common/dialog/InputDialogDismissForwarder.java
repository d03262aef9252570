/*
 * On dismiss, hides the soft keyboard and then records the result: null after a cancel, otherwise
 * the field's text, which also goes to the approval listener before the caller's own dismiss
 * listener runs.
 */
package com.tf.thinkdroid.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class InputDialogDismissForwarder implements DialogInterface.OnDismissListener {
    
    private final InputDialog dialog;

    InputDialogDismissForwarder(InputDialog dialog1) {
        dialog = dialog1;
    }

    @Override
    public final void onDismiss(DialogInterface i) {
        ((InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).
            hideSoftInputFromWindow(dialog.inputField.getWindowToken(), 0);
        // Depends on the flag set by the cancel forwarder, which runs before dismissal whenever
        // the dialog is canceled.
        if (dialog.isCanceled()) {
            dialog.lastInput = null;
        } else {
            dialog.lastInput = dialog.inputField.getText().toString();
            if (dialog.approvalListener != null) {
                dialog.approvalListener.onApproved(dialog.lastInput);
            }
        }
        if (dialog.dismissListener != null)
            dialog.dismissListener.onDismiss(i);
    }
}
