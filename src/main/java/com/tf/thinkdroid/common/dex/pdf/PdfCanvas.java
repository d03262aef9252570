/*
 * Canvas of an exported PDF page, built on the print package's PdfCanvas over an Android Canvas;
 * finish here does no work of its own.
 */
package com.tf.thinkdroid.common.dex.pdf;

import android.graphics.Canvas;

/**
 * The canvas of a PDF page being exported; finish ends the drawing of the page.
 */
public class PdfCanvas extends com.tf.thinkdroid.print.PdfCanvas {

    public PdfCanvas(Canvas target) {
        super(target);
    }

    /** Ends the drawing; the page is written when the document finishes it. */
    public void finish() {
    }
}
