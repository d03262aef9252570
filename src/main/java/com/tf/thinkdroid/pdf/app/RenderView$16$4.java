package com.tf.thinkdroid.pdf.app;

import android.content.DialogInterface;

/** Restores the popup bar when the color choice is canceled */
final class RenderView$16$4 implements DialogInterface.OnCancelListener {

    final RenderView$16 this$1;

    RenderView$16$4(RenderView$16 outer) {
        this.this$1 = outer;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Canceling skips the item click handler, so the hidden bar is restored here.
        this$1.view.restorePopupBar();
    }
}
