/*
 * Holds one posted text request (its kind, page and refresh flag), which each new post overwrites.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * The text thread's one request slot: type 1 stops, 2 records the page, 3 lays out the page's
 * text.
 */
final class TextRequest {
    boolean pending;
    int type;
    int page;
    boolean refresh;

    TextRequest(PdfDocumentRenderer renderer, byte unused) {
    }
}
