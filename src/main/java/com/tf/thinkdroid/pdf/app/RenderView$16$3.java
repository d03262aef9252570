/*
 * Maps the chosen list row to a color target, row 0 to 1 (line) and any other row to 2 (fill),
 * then opens the color dialog.
 */
package com.tf.thinkdroid.pdf.app;

import android.content.DialogInterface;

/** Handles selecting between the line color and fill color */
final class RenderView$16$3 implements DialogInterface.OnClickListener {

    final RenderView$16 this$1;

    RenderView$16$3(RenderView$16 outer) {
        this.this$1 = outer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int target = (which == 0) ? 1 : 2;
        RenderView.showColorDialog(this$1.view, this$1.annotation, target);
    }
}
