/*
 * Runnable that makes the view recompute its layout whenever it is run.
 */
package com.tf.thinkdroid.pdf.app;

final class RenderView$6 implements Runnable {

    RenderView$6(RenderView renderView) {
        view = renderView;
    }

    @Override
    public final void run() {
        view.refreshLayout();
    }

    final RenderView view;
}
