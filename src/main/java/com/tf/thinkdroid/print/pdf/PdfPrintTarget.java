/*
 * Writes printed pages into one PDF document that is created lazily. The first beginPage builds
 * the document at that page's size, opens a writer on the output path and opens the document; each
 * later beginPage only asks the writer for a new page canvas. endPage finishes the canvas and the
 * page, and save closes the document.
 */
package com.tf.thinkdroid.print.pdf;

import android.graphics.Canvas;

import com.tf.thinkdroid.common.dex.pdf.PdfCanvas;
import com.tf.thinkdroid.common.dex.pdf.PdfDocument;
import com.tf.thinkdroid.common.dex.pdf.PdfFactory;
import com.tf.thinkdroid.common.dex.pdf.PdfWriter;

/**
 * Prints pages into a PDF file through PdfFactory; the pages take the size of the first one.
 */
public class PdfPrintTarget extends com.tf.thinkdroid.print.PrintTarget {

    private final String outputPath;
    private PdfDocument document;
    private PdfWriter writer;

    public PdfPrintTarget(String outputPath) {
        this.outputPath = outputPath;
    }

    @Override
    public Canvas beginPage(int width, int height) {
        if (document == null) {
            document = PdfFactory.createDocument(0f, 0f, width, height);
            writer = PdfFactory.createWriter(document, outputPath);
            document.open();
        }
        return writer.createPageCanvas(1f, 0f, 0f, -1f, 0f, height, width, height, false, false, 0f);
    }

    @Override
    public void endPage(Canvas canvas) {
        // Only a canvas of the PDF library's PdfCanvas type is finished, but finishPage runs
        // either way, so endPage must not be called before the first beginPage, while document is
        // still null.
        if (canvas instanceof PdfCanvas) {
            ((PdfCanvas) canvas).finish();
        }
        document.finishPage();
    }

    @Override
    public void finish() {
    }

    /** Writes the PDF file (the path given to the constructor). */
    public void save(String path) {
        if (document != null) {
            document.close();
            // With document cleared, a following beginPage starts a new document and a new writer.
            document = null;
        }
    }
}
