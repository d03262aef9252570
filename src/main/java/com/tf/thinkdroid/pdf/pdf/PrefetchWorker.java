/*
 * Runs as a background thread that consumes prefetchQueue requests one at a time: under the
 * queue's lock it clears ready and copies command, page, width, rotation and view position, then
 * renders outside the lock. Command 3 on a page with cached vectors goes to renderPageIfNeeded,
 * and a true result is reported through pdfUpdate(9). Command 1 ends the thread; a failure reports
 * 14 or 5 and releases the page's cache entry.
 */
package com.tf.thinkdroid.pdf.pdf;

final class PrefetchWorker extends Thread {
    final PdfDocumentRenderer doc;

    @Override
    public final void run() {
        try {
            while (true) {
                int command;
                int page;
                int width;
                int rotation;
                int viewX;
                int viewY;
                synchronized (this.doc.prefetchQueue) {
                    while (!this.doc.prefetchQueue.ready) {
                        this.doc.prefetchQueue.wait();
                    }

                    // Clearing ready under the lock consumes the request; if ready is set again
                    // before this block runs, only the field values present now are read.
                    this.doc.prefetchQueue.ready = false;
                    if (this.doc.prefetchQueue.command == 1) {
                        return;
                    }

                    command = this.doc.prefetchQueue.command;
                    page = this.doc.prefetchQueue.page;
                    width = this.doc.prefetchQueue.width;
                    rotation = this.doc.prefetchQueue.rotation;
                    viewX = this.doc.prefetchQueue.viewX;
                    viewY = this.doc.prefetchQueue.viewY;
                }

                try {
                    // Set before rendering; success keeps it, and only a failure resets it to 0 at
                    // the end of the loop.
                    this.doc.loadingPage = page;
                    if (command == 3 && this.doc.pageCache.vectors(this.doc.loadingPage) != null) {
                        this.doc.skipNext = false;
                        if (this.doc.renderPageIfNeeded(page, width, rotation, viewX, viewY)) {
                            this.doc.pdfUpdate(9, page);
                        }
                    }
                    continue;
                } catch (OutOfMemoryError e) {
                    this.doc.pdfUpdate(14, 0);
                    this.doc.pageCache.release(page);
                } catch (Exception e) {
                    this.doc.pdfUpdate(5, 0);
                    this.doc.pageCache.release(page);
                } catch (Error e) {
                    this.doc.pdfUpdate(5, 0);
                    this.doc.pageCache.release(page);
                }

                this.doc.loadingPage = 0;
            }
        } catch (Exception e) {
            // interrupted while waiting: the worker stops
        }
    }

    PrefetchWorker(PdfDocumentRenderer doc) {
        this.doc = doc;
    }
}
