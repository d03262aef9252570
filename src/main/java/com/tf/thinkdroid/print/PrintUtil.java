/*
 * Both tests are the same instanceof check against this package's PdfCanvas wrapper, so any other
 * canvas answers false; unlike PrintCanvasUtils, a PdfWriterCanvas is not matched here.
 */
package com.tf.thinkdroid.print;

import android.graphics.Canvas;

/**
 * Tells what a canvas draws for: a PdfCanvas is PDF (print or export) output.
 */
public final class PrintUtil {

    private PrintUtil() {
    }

    /** Whether the canvas makes PDF output. */
    public static boolean isPdf(Canvas canvas) {
        return canvas instanceof PdfCanvas;
    }

    /** Whether the canvas draws a page for printing or export rather than the screen. */
    public static boolean isPrinting(Canvas canvas) {
        return canvas instanceof PdfCanvas;
    }
}
