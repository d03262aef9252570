package com.tf.thinkdroid.common.dex.pdf;

import android.graphics.Canvas;

/**
 * Writes the pages of a PdfDocument into a file (made by PdfFactory.createWriter).
 */
public interface PdfWriter {

    /**
     * Starts a page of the document and returns the canvas to draw it on. The matrix (a b c d e f)
     * maps the drawing into PDF space (y up); width and height are the content's size.
     */
    Canvas createPageCanvas(float a, float b, float c, float d, float e, float f, int width, int height,
            boolean antiAlias, boolean compress, float rotation);
}
