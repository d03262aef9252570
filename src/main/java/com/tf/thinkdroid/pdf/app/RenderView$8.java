/*
 * Runnable that requests a new layout pass for the host screen's whole window decor view.
 */
package com.tf.thinkdroid.pdf.app;

final class RenderView$8 implements Runnable {

    RenderView$8(RenderView renderView) {
        view = renderView;
    }

    @Override
    public final void run() {
        ((RenderScreen)view.host).getWindow().getDecorView().requestLayout();
    }

    final RenderView view;
}
