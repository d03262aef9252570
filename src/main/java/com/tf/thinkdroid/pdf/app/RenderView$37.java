package com.tf.thinkdroid.pdf.app;

import android.content.DialogInterface;

/** Restores the popup bar when the dialog is canceled */
final class RenderView$37 implements DialogInterface.OnCancelListener {

    final RenderView view;

    RenderView$37(RenderView renderview) {
        this.view = renderview;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Without this, canceling would leave the popup bar hidden.
        view.restorePopupBar();
    }
}
