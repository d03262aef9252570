/*
 * When the Enter key is released (ACTION_UP, KEYCODE_ENTER), clicks the dialog's positive button
 * if it exists.
 */
package com.tf.thinkdroid.pdf.app;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

/** Send the OK when the user hits Enter */
final class RenderView$33 implements View.OnKeyListener {

    final RenderView view;

    final AlertDialog val$dlg;

    RenderView$33(RenderView renderview, AlertDialog alertdialog) {
        this.view = renderview;
        this.val$dlg = alertdialog;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == 1 && keyCode == 66) {
            Button btn = val$dlg.getButton(-1);
            if (btn != null) {
                btn.performClick();
            }
            // An Enter release is consumed even without a button, while other keys and Enter
            // presses fall through.
            return true;
        }
        return false;
    }
}
