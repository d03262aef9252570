package com.tf.thinkdroid.pdf.app;

import android.content.DialogInterface;

/** Restores the popup bar on dismiss when the annotation handler has pending changes */
final class RenderView$32 implements DialogInterface.OnDismissListener {

    final RenderView view;

    RenderView$32(RenderView renderview) {
        this.view = renderview;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // The bar is restored only when the handler reports pending changes.
        if (view.annotHandler.hasPendingChanges()) {
            view.restorePopupBar();
        }
    }
}
