/*
 * Holds the fields of one posted render request (kind, page, resolutions, view size, zoom, and the
 * refresh and text flags), which each new post overwrites.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * The render thread's one request slot: posting overwrites the fields and sets pending, and the
 * thread copies them under this object's monitor. Type 1 stops the thread, 2 announces a page, 3
 * drops the caches and renders again, 4 renders again.
 */
final class RenderRequest {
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
    boolean withText;

    RenderRequest(PdfDocumentRenderer renderer, byte unused) {
    }
}
