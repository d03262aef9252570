package com.tf.thinkdroid.pdf.app;

import android.content.DialogInterface;

/** Restores the popup bar when the dialog is dismissed */
final class RenderView$26 implements DialogInterface.OnDismissListener {

    final RenderView view;

    RenderView$26(RenderView renderview) {
        this.view = renderview;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // The popup bar comes back however the dialog closes.
        view.restorePopupBar();
    }
}
