/*
 * Dialog click listener that discards the view's pending changes, whichever dialog or button fired
 * it.
 */
package com.tf.thinkdroid.pdf.app;

import android.content.DialogInterface;

final class RenderView$48 implements DialogInterface.OnClickListener {

    RenderView$48(RenderView renderView) {
        view = renderView;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        view.discardChanges();
    }

    final RenderView view;
}
