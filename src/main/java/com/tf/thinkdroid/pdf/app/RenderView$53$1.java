/*
 * Positive button of the read-only prompt built by RenderView$53; it opens the save-as screen with
 * the parent's closeOnSave flag.
 */
package com.tf.thinkdroid.pdf.app;

import android.content.DialogInterface;

final class RenderView$53$1 implements DialogInterface.OnClickListener {

    RenderView$53$1(RenderView$53 outer) {
        parent = outer;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ((RenderScreen)parent.view.host).showSaveAs(true, parent.closeOnSave);
    }

    final RenderView$53 parent;
}
