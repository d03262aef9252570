/*
 * Text worker, built the same way as BlockThread: it sleeps on the renderer's text request and
 * copies it under that object's monitor. For a type 3 request whose page items are cached, it
 * builds the page layout with loadPage, reports event 10, and runs runBlockHit for the visible
 * page unless cancelled. Type 1 ends the thread, and failures reset the page entry and clear
 * textPage.
 */
package com.tf.thinkdroid.pdf.pdf;

final class TextThread extends Thread {
    final PdfDocumentRenderer renderer;

    TextThread(PdfDocumentRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public final void run() {
        try {
            while(true) {
                int type;
                int page;
                synchronized(this.renderer.textRequest) {
                    while(!this.renderer.textRequest.pending) {
                        this.renderer.textRequest.wait();
                    }

                    this.renderer.textRequest.pending = false;
                    if(this.renderer.textRequest.type == 1) {
                        return;
                    }

                    type = this.renderer.textRequest.type;
                    page = this.renderer.textRequest.page;
                }

                try {
                    this.renderer.textPage = page;
                    // A page whose items are not cached yet is skipped silently, and the request
                    // is not kept.
                    if(type == 3 && this.renderer.pageTable.getItems(this.renderer.textPage) != null) {
                        this.renderer.textCancelled = false;
                        if(this.renderer.loadPage(page)) {
                            this.renderer.pdfUpdate(10, page);
                        }

                        // textCancelled is read again after loadPage because a post for another
                        // page may have arrived meanwhile.
                        if(!this.renderer.textCancelled && page == this.renderer.visiblePage) {
                            this.renderer.runBlockHit(page);
                        }
                    }
                } catch (OutOfMemoryError e) {
                    this.renderer.pdfUpdate(14, 0);
                    this.renderer.pageTable.reset(page);
                    this.renderer.textPage = 0;
                } catch (Exception e) {
                    this.renderer.pdfUpdate(5, 0);
                    this.renderer.pageTable.reset(page);
                    this.renderer.textPage = 0;
                } catch (Error e) {
                    this.renderer.pdfUpdate(5, 0);
                    this.renderer.pageTable.reset(page);
                    this.renderer.textPage = 0;
                }
            }
        } catch (Exception e) {
        }
    }
}
