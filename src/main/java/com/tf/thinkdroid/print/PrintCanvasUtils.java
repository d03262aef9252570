/*
 * Both queries come down to one type test: a canvas counts as taking text as text and graphics as
 * vectors exactly when it is this package's PdfCanvas wrapper or a PdfWriterCanvas. A plain screen
 * or bitmap canvas answers false to both.
 */
package com.tf.thinkdroid.print;

import android.graphics.Canvas;

import com.tf.thinkdroid.pdf.export.PdfWriterCanvas;

/**
 * What a canvas is drawn for: a PDF page's canvas (printing or export) takes text as text and
 * graphics as vectors, where a screen's canvas takes cached pictures and bitmaps.
 */
public final class PrintCanvasUtils {

    private PrintCanvasUtils() {
    }

    private static boolean isPdfCanvas(Canvas canvas) {
        // instanceof also accepts subclasses of either type.
        return canvas instanceof PdfCanvas || canvas instanceof PdfWriterCanvas;
    }

    public static boolean isTextCanvas(Canvas canvas) {
        return isPdfCanvas(canvas);
    }

    public static boolean isGraphicCanvas(Canvas canvas) {
        return isPdfCanvas(canvas);
    }
}
