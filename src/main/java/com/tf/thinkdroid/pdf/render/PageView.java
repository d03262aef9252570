/*
 * Pairs a target that can't be replaced after construction with a mutable suppressed flag that
 * starts false.
 */
package com.tf.thinkdroid.pdf.render;

import com.tf.thinkdroid.pdf.pdf.RenderTarget;

/**
 * A page shown somewhere: the target it is drawn into, registered with the renderer by page so
 * that it is drawn again when the pages change. A suppressed view shows no annotations.
 */
public final class PageView {
    public final RenderTarget view;
    public boolean suppressed;

    public PageView(RenderTarget view) {
        this.view = view;
    }
}
