/*
 * Runs as a background thread that waits on annotQueue, copies one request under the queue's lock
 * and works on it outside the lock. For command 3 on a page with cached vectors it calls
 * pdfUpdate(10) when needsRefresh asks for it, then draws hyperlinks if the page is still current.
 * Command 1 ends the thread, and so does an exception while waiting.
 */
package com.tf.thinkdroid.pdf.pdf;

final class AnnotWorker extends Thread {
    final PdfDocumentRenderer doc;

    @Override
    public final void run() {
        try {
            while (true) {
                int command;
                int page;
                synchronized (this.doc.annotQueue) {
                    // Loops on ready instead of waiting once, so a wakeup with no posted request
                    // goes back to waiting.
                    while (!this.doc.annotQueue.ready) {
                        this.doc.annotQueue.wait();
                    }

                    this.doc.annotQueue.ready = false;
                    if (this.doc.annotQueue.command == 1) {
                        return;
                    }

                    command = this.doc.annotQueue.command;
                    page = this.doc.annotQueue.page;
                }

                try {
                    this.doc.annotPage = page;
                    if (command == 3 && this.doc.pageCache.vectors(this.doc.annotPage) != null) {
                        // Cleared before the refresh so that only a value set during pdfUpdate can
                        // stop the hyperlinks below.
                        this.doc.skipAnnot = false;
                        if (this.doc.needsRefresh(page)) {
                            this.doc.pdfUpdate(10, page);
                        }

                        if (!this.doc.skipAnnot && page == this.doc.currentPage) {
                            this.doc.renderHyperlinks(page);
                        }
                    }
                    // Skips the reset below, so annotPage keeps the page after success and is
                    // cleared only after a failure.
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

                this.doc.annotPage = 0;
            }
        } catch (Exception e) {
            // interrupted while waiting: the worker stops
        }
    }

    AnnotWorker(PdfDocumentRenderer doc) {
        this.doc = doc;
    }
}
