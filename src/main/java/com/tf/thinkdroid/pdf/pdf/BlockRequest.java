/*
 * A mutable record whose package-visible fields are filled by whoever posts a request and read by
 * the block thread; it does no locking of its own.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * The block thread's one request slot, as RenderRequest is the render thread's: type 1 stops, 2
 * records the page, 3 redraws the page's images at the zoom given.
 */
final class BlockRequest {
    boolean pending;
    int type;
    int page;
    int resX;
    int resY;
    int viewWidth;
    int viewHeight;
    int zoomX;
    int zoomY;
    boolean refresh;

    BlockRequest(PdfDocumentRenderer renderer, byte unused) {
    }
}
