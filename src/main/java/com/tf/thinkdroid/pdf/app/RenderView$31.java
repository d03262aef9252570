/*
 * A click handler that does nothing; any closing of the dialog on click comes from the dialog
 * itself.
 */
package com.tf.thinkdroid.pdf.app;

import android.content.DialogInterface;

/** Click listener that does nothing */
final class RenderView$31 implements DialogInterface.OnClickListener {

    final RenderView view;

    RenderView$31(RenderView renderview) {
        this.view = renderview;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        return;
    }
}
