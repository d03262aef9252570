/*
 * Interface of a PDF being written, with calls to start it, end each page and write the file out.
 */
package com.tf.thinkdroid.common.dex.pdf;

/**
 * A PDF document being written (made by PdfFactory.createDocument): pages are added through its
 * PdfWriter, each ended with finishPage; close writes the file.
 */
public interface PdfDocument {

    void open();

    /** Ends the page being drawn. */
    void finishPage();

    /** Writes the document to the writer's file and releases it. */
    void close();
}
