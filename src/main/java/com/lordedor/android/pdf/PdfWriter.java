/*
 * Hands the document's page canvases to the PDF code. create records the output file on the
 * document. Each createPageCanvas call starts a new page and wraps its canvas, ignoring the
 * matrix, size, flags and rotation it is given.
 */
package com.lordedor.android.pdf;

import android.graphics.Canvas;

import com.tf.thinkdroid.common.dex.pdf.PdfCanvas;

/**
 * The page writer behind PdfFactory's facade (com.tf.thinkdroid.common.dex.pdf.PdfWriter): each
 * page canvas is a new page of the document, in points with its origin at the top left; the
 * document itself turns the page into PDF space, so the matrix is not applied again.
 */
public class PdfWriter implements com.tf.thinkdroid.common.dex.pdf.PdfWriter {

    private final PdfDocument document;

    private PdfWriter(PdfDocument document) {
        this.document = document;
    }

    /** A writer of the document into the file at filePath (written when it is closed). */
    public static PdfWriter create(com.tf.thinkdroid.common.dex.pdf.PdfDocument document, String filePath) {
        // Only this package's PdfDocument works here; any other implementation fails the cast.
        PdfDocument doc = (PdfDocument) document;
        doc.setPath(filePath);
        return new PdfWriter(doc);
    }

    @Override
    public Canvas createPageCanvas(float a, float b, float c, float d, float e, float f, int width, int height,
            boolean antiAlias, boolean compress, float rotation) {
        return new PdfCanvas(document.startPage());
    }
}
