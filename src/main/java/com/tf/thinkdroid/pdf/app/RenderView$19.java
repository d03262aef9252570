package com.tf.thinkdroid.pdf.app;

import android.widget.PopupWindow;

/** Clears the active popup when it is dismissed */
final class RenderView$19 implements PopupWindow.OnDismissListener {

    final RenderView view;

    RenderView$19(RenderView renderview) {
        this.view = renderview;
    }

    @Override
    public final void onDismiss() {
        // Runs on every dismissal, whether by code or by the user.
        RenderView.setActivePopup(view, null);
    }
}
