/*
 * Background worker that draws a page's image tiles on request. It sleeps on the renderer's shared
 * block request, copies the request's fields while holding that object's monitor, and for a type 3
 * request renders the tiles through renderTiles, reporting event 9 when anything was drawn. A type
 * 1 request ends the thread. Any failure resets the page's cache entry and clears blockPage, so
 * the next request starts afresh.
 */
package com.tf.thinkdroid.pdf.pdf;

final class BlockThread extends Thread {
    final PdfDocumentRenderer renderer;

    BlockThread(PdfDocumentRenderer pdfDocumentRenderer) {
        this.renderer = pdfDocumentRenderer;
    }

    @Override
    public final void run() {
        try {
            while(true) {
                int type;
                int page;
                int resX;
                int viewWidth;
                int zoomX;
                int zoomY;
                // The fields are copied while holding the monitor, so a post that arrives during
                // rendering cannot change the values in use. Posts overwrite the same object, so a
                // later post replaces an earlier one that was never taken.
                synchronized(this.renderer.renderRequest) {
                    while(!this.renderer.renderRequest.pending) {
                        this.renderer.renderRequest.wait();
                    }

                    // pending is cleared before the work starts. A post made meanwhile sets it
                    // again, and the loop then runs once more without waiting.
                    this.renderer.renderRequest.pending = false;
                    if(this.renderer.renderRequest.type == 1) {
                        return;
                    }

                    type = this.renderer.renderRequest.type;
                    page = this.renderer.renderRequest.page;
                    resX = this.renderer.renderRequest.resX;
                    viewWidth = this.renderer.renderRequest.viewWidth;
                    zoomX = this.renderer.renderRequest.zoomX;
                    zoomY = this.renderer.renderRequest.zoomY;
                }

                try {
                    this.renderer.blockPage = page;
                    if(type == 3 && this.renderer.pageTable.getItems(this.renderer.blockPage) != null) {
                        // The flag is cleared for this unit of work. postBlockRequest sets it when
                        // a different page is posted, and renderTiles checks it after each image.
                        this.renderer.blockCancelled = false;
                        if(this.renderer.renderTiles(page, resX, viewWidth, zoomX, zoomY)) {
                            this.renderer.pdfUpdate(9, page);
                        }
                    }
                } catch (OutOfMemoryError e) {
                    this.renderer.pdfUpdate(14, 0);
                    this.renderer.pageTable.reset(page);
                    this.renderer.blockPage = 0;
                } catch (Exception e) {
                    this.renderer.pdfUpdate(5, 0);
                    this.renderer.pageTable.reset(page);
                    this.renderer.blockPage = 0;
                } catch (Error e) {
                    this.renderer.pdfUpdate(5, 0);
                    this.renderer.pageTable.reset(page);
                    this.renderer.blockPage = 0;
                }
            }
        } catch (Exception e) {
        }
    }
}
