/*
 * Sets the dialog's canceled flag before forwarding the event to the listener stored by
 * InputDialog.setOnCancelListener, so the dismiss handling that follows sees it.
 */
package com.tf.thinkdroid.common.dialog;

import android.content.DialogInterface;

final class InputDialogCancelForwarder implements DialogInterface.OnCancelListener {

    private final InputDialog dialog;

    InputDialogCancelForwarder(InputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCancel(DialogInterface i) {
        dialog.canceled = true;

        if (dialog.cancelListener != null) {
            dialog.cancelListener.onCancel(i);
        }
    }

}
