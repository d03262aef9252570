package com.tf.thinkdroid.pdf.app;

import android.content.DialogInterface;

/** Restores the popup bar after the dialog closes */
final class RenderView$16$2 implements DialogInterface.OnDismissListener {

    final RenderView$16 this$1;

    RenderView$16$2(RenderView$16 outer) {
        this.this$1 = outer;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // The popup bar was hidden when "note" was picked, so it comes back here.
        this$1.view.restorePopupBar();
    }
}
