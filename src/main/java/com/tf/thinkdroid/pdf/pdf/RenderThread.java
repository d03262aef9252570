/*
 * Render worker. It sleeps on the renderer's pendingRender request and picks a window of pages
 * around the requested one. It then trims or releases cache entries the window no longer needs and
 * renders the window's pages into the page table, adding text layouts and stored bitmaps when
 * asked. Between window pages it draws scaled bitmaps for pages that findUnrenderedPage offers.
 * Each step first checks pendingRender.pending, so a newer post abandons the rest of the window.
 * renderCancelled, reset for each page, drops that page's result. previousPage carries the
 * direction of travel from one request to the next.
 */
package com.tf.thinkdroid.pdf.pdf;

import android.graphics.Bitmap;
import android.os.Build;

import com.tf.thinkdroid.pdf.render.ImageResult;

import java.util.Vector;

final class RenderThread extends Thread {
    final PdfDocumentRenderer renderer;

    RenderThread(PdfDocumentRenderer pdfDocumentRenderer) {
        this.renderer = pdfDocumentRenderer;
    }

    /**
     * In single-page mode only the visible page counts as near; otherwise the visible page and the
     * one after it do. If reading the view mode throws, the single-page rule applies.
     */
    private boolean isNearVisible(int page) {
        boolean near = true;

        try {
            if(this.renderer.getViewMode().isSinglePage()) {
                if(page != this.renderer.visiblePage) {
                    near = false;
                }
            } else {
                near = page == this.renderer.visiblePage || page == this.renderer.visiblePage + 1;
            }
        } catch (Exception e) {
            if(page != this.renderer.visiblePage) {
                near = false;
            }
        }

        return near;
    }

    @Override
    public final void run() {
        int previousPage = 0;
        try {
            while(true) {
                int page;
                int resX;
                int resY;
                int viewWidth;
                boolean withText;
                // Fields are copied under the monitor that posts write under, so this request's
                // values cannot change while its pages are being rendered.
                synchronized(this.renderer.pendingRender) {
                    while(!this.renderer.pendingRender.pending) {
                        this.renderer.pendingRender.wait();
                    }

                    this.renderer.pendingRender.pending = false;
                    if(this.renderer.pendingRender.type == 1) {
                        return;
                    }

                    // Type 3, from setRenderOptions, invalidates every cached page in the current
                    // range, drops the scaled bitmaps and repaints the views, so every page is
                    // drawn again with the new options.
                    if(this.renderer.pendingRender.type == 3) {
                        PageCache cache = this.renderer.pageTable;

                        for(int index = cache.firstPage; index <= cache.lastPage; ++index) {
                            if(cache.getEntry(index) != null) {
                                cache.invalidate(index);
                            }
                        }

                        this.renderer.recycleBitmaps();
                        this.renderer.invalidatePageViews();
                    }

                    page = this.renderer.pendingRender.page;
                    resX = this.renderer.pendingRender.resX;
                    resY = this.renderer.pendingRender.resY;
                    viewWidth = this.renderer.pendingRender.viewWidth;
                    withText = this.renderer.pendingRender.withText;
                    // The zoom is stored on the renderer, where renderTiles calls and the
                    // per-entry zoom checks below read it.
                    this.renderer.zoomX = this.renderer.pendingRender.zoomX;
                    this.renderer.zoomY = this.renderer.pendingRender.zoomY;
                }

                // The catch blocks reset failedPage's entry and restore previousPage from
                // restoredPage. restoredPage becomes the requested page once window selection
                // starts, so a failure still records where the view went.
                int failedPage = page;
                int restoredPage = previousPage;

                try {
                    // The visible page's tile buffer is marked stale until it is redrawn below.
                    if(page == this.renderer.visiblePage) {
                        this.renderer.tileBuffer.ready = false;
                    }

                    int[] pages;
                    // For example, a budget with maxCachedPages 5 and 3 pages in the document
                    // gives 3 slots; with no budget there is 1 slot.
                    if(this.renderer.memoryBudget > 0) {
                        pages = new int[Math.min(this.renderer.maxCachedPages, this.renderer.pageCount)];
                    } else {
                        pages = new int[1];
                    }

                    pages[0] = page;
                    // moving forward prefers pages after the requested one
                    boolean forward = page >= previousPage;
                    restoredPage = page;

                    int afterCount = 0;
                    int beforeCount = 0;
                    int nextPage = page + 1;
                    int prevPage = page - 1;
                    int lowest = page;
                    int highest = page;

                    // Forward from page 10 with 5 slots fills [10, 11, 9, 12, 13]: slot 2 always
                    // takes the page before, and the pages after may run up to twice the pages
                    // before plus 2. Backward it alternates starting with the page before: [10, 9,
                    // 11, 8, 12].
                    for(int slot = 1; slot < pages.length; ++slot) {
                        boolean takeNext;
                        if(forward) {
                            takeNext = slot != 2 && afterCount < beforeCount * 2 + 2;
                        } else {
                            takeNext = beforeCount > afterCount;
                        }

                        if(takeNext) {
                            ++afterCount;
                            // At either end of the document the slot takes the other side instead,
                            // while the side counters still advance as chosen.
                            if(nextPage > this.renderer.pageCount) {
                                pages[slot] = prevPage;
                                --prevPage;
                            } else {
                                pages[slot] = nextPage;
                                ++nextPage;
                            }
                        } else {
                            ++beforeCount;
                            if(prevPage > 0) {
                                pages[slot] = prevPage;
                                --prevPage;
                            } else {
                                pages[slot] = nextPage;
                                ++nextPage;
                            }
                        }

                        lowest = pages[slot] < lowest ? pages[slot] : lowest;
                        highest = pages[slot] > highest ? pages[slot] : highest;
                    }

                    // Walks the previous range. Window pages far from the visible page are
                    // trimmed: in continuous mode those two or more pages away, in single-page
                    // mode every page but the visible one. Pages outside the window lose their
                    // entries, and the page kept for restoreRequests is left alone.
                    PageCache cache = this.renderer.pageTable;
                    int visible = this.renderer.visiblePage;

                    for(int index = cache.firstPage; index <= cache.lastPage; ++index) {
                        if(!cache.owner.isSavedRenderPage(index)) {
                            if(index >= lowest && index <= highest) {
                                ViewMode mode = ViewMode.current;
                                if(mode != null && !mode.isSinglePage()) {
                                    if(visible - 2 >= index || index >= visible + 2) {
                                        cache.trim(index);
                                    }
                                } else if(index != visible) {
                                    cache.trim(index);
                                }
                            } else if(cache.getEntry(index) != null) {
                                cache.release(index);
                            }
                        }
                    }

                    // The new range is set only after the walk, which needed the old one.
                    cache.firstPage = lowest;
                    cache.lastPage = highest;
                    int extraPage = 0;
                    int slot = 0;

                    // Work goes on while slots remain or an extra page is waiting, and stops as
                    // soon as a new request is posted.
                    while((slot < pages.length || extraPage > 0) && !this.renderer.pendingRender.pending) {
                        // Extra pages get full priority only when one is the visible page. If
                        // freeMemory fails, control falls through to the window slots with
                        // extraPage kept.
                        if(extraPage > 0) {
                            this.setPriority(extraPage == this.renderer.visiblePage ? 5 : 1);
                            this.renderer.renderCancelled = false;
                            this.renderer.renderingPage = extraPage;
                            failedPage = extraPage;
                            if(this.renderer.pageTable.freeMemory(this.renderer.visiblePage, this.renderer.memoryBudget - 200000)) {
                                Vector items = this.renderer.pageTable.getItems(extraPage);
                                int width;
                                int height;
                                // A page outside the window with no items is rendered straight
                                // into renderState and never stored in the page table, so it takes
                                // no cache space. Window pages go through renderPageTo and stay
                                // cached.
                                if(items == null && (extraPage < lowest || extraPage > highest)) {
                                    this.renderer.lock.lock();

                                    try {
                                        this.renderer.document.renderPage(this.renderer.renderState, extraPage, resX, resY, 0, false, true, false);
                                        items = this.renderer.renderState.getItems();
                                        width = this.renderer.renderState.getWidth();
                                        height = this.renderer.renderState.getHeight();
                                    } finally {
                                        this.renderer.lock.unlock();
                                    }
                                } else {
                                    if(items == null) {
                                        this.renderer.renderPageTo(extraPage, resX, resY);
                                        items = this.renderer.pageTable.getItems(extraPage);
                                    }

                                    width = this.renderer.pageTable.getWidth(extraPage);
                                    height = this.renderer.pageTable.getHeight(extraPage);
                                }

                                if(!this.renderer.renderCancelled) {
                                    this.renderer.offscreenBuffer.prepare(extraPage, this.renderer.targetSize, width, height, this.renderer.renderOptions);
                                    this.renderer.offscreenBuffer.draw(items);
                                    // The bitmap is copied because offscreenBuffer is reused for
                                    // the next page.
                                    Bitmap bitmap = this.renderer.offscreenBuffer.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
                                    this.renderer.putCachedBitmap(extraPage, bitmap);
                                    // On API 21 and above the page's cache entry is released once
                                    // its scaled bitmap exists.
                                    if(Build.VERSION.SDK_INT >= 21 && this.renderer.pageTable != null) {
                                        this.renderer.pageTable.release(extraPage);
                                    }

                                    this.renderer.pdfUpdate(19, extraPage);
                                }

                                extraPage = this.renderer.findUnrenderedPage();
                                continue;
                            }
                        }

                        // Reached with no slots left only when an extra page could not get memory;
                        // the window is then over.
                        if(slot >= pages.length) {
                            break;
                        }

                        int target = pages[slot];
                        failedPage = target;
                        this.setPriority(target == this.renderer.visiblePage ? 5 : 1);
                        this.renderer.renderingPage = target;
                        if(!this.renderer.pageTable.isComplete(target)) {
                            this.renderer.renderCancelled = false;
                            // A page that is not visible is rendered when more than 500000 bytes
                            // of budget are free. When memory is short, a page with no items still
                            // renders if at least slot + 1 entries in the range hold data. For
                            // example, slot 2 with three loaded entries renders.
                            int freeMemory = this.renderer.memoryBudget - this.renderer.pageTable.getMemoryUsage();
                            boolean render;
                            if(target == this.renderer.visiblePage) {
                                render = true;
                            } else if(freeMemory > 500000) {
                                render = true;
                            } else if(this.renderer.pageTable.getItems(target) == null) {
                                PageCache loaded = this.renderer.pageTable;
                                int loadedCount = 0;

                                for(int index = loaded.firstPage; index <= loaded.lastPage; ++index) {
                                    PageEntry entry = loaded.getEntry(index);
                                    if(entry != null && entry.size != 0) {
                                        ++loadedCount;
                                    }
                                }

                                render = loadedCount >= slot + 1;
                            } else {
                                render = false;
                            }

                            if(render) {
                                // The visible page renders even when freeing memory fails.
                                if(this.renderer.pageTable.freeMemory(this.renderer.visiblePage, this.renderer.memoryBudget - 200000) || target == this.renderer.visiblePage) {
                                    // A page with no items is rendered in full. A page whose items
                                    // exist but were drawn at another zoom only has its image
                                    // tiles redone.
                                    if(this.renderer.pageTable.getItems(target) == null) {
                                        this.renderer.renderPageTo(target, resX, resY);
                                    } else if(this.renderer.pageTable.getEntry(target).zoomX != this.renderer.zoomX || this.renderer.pageTable.getEntry(target).zoomY != this.renderer.zoomY) {
                                        this.renderer.renderTiles(target, resX, viewWidth, this.renderer.zoomX, this.renderer.zoomY);
                                    }

                                    // Recording the zoom lets a later request at the same zoom
                                    // skip the tiles.
                                    this.renderer.pageTable.getEntry(target).zoomX = this.renderer.zoomX;
                                    this.renderer.pageTable.getEntry(target).zoomY = this.renderer.zoomY;
                                    this.renderer.pdfUpdate(7, target);
                                    // Text layouts are built only for pages near the visible one,
                                    // and only when the request asked for text.
                                    if(!this.renderer.renderCancelled && this.isNearVisible(target) && withText && this.renderer.loadPage(target)) {
                                        this.renderer.pdfUpdate(10, target);
                                        if(!this.renderer.renderCancelled && target == this.renderer.visiblePage) {
                                            this.renderer.runBlockHit(target);
                                        }
                                    }
                                }

                                // With renderAll, the visible page is drawn whole into tileBuffer,
                                // unless it is rasterized or rotated. It is stored as a JPEG when
                                // the stored bitmap is missing or was made with other options.
                                if(!this.renderer.renderCancelled && target == this.renderer.visiblePage) {
                                    this.renderer.pdfUpdate(15, target);
                                    if(this.renderer.getRenderAll()) {
                                        if(!this.renderer.isPageRendered(target) && !this.renderer.isRotated()) {
                                            this.renderer.tileBuffer.prepare(target, this.renderer.bitmapByteLimit, this.renderer.pageTable.getWidth(target), this.renderer.pageTable.getHeight(target), this.renderer.renderOptions);
                                            this.renderer.tileBuffer.draw(this.renderer.pageTable.getItems(target));
                                            this.renderer.tileBuffer.ready = true;
                                        }

                                        if(this.renderer.tileBuffer.ready && target == this.renderer.tileBuffer.page && this.renderer.memoryBudget > 0) {
                                            ImageResult cached = this.renderer.pageTable.getBitmap(target);
                                            if(cached == null || !cached.options.equals(this.renderer.renderOptions)) {
                                                ImageResult request = new ImageResult(this.renderer.tileBuffer.getBitmap(), Bitmap.CompressFormat.JPEG, 95, this.renderer.tileBuffer.width, this.renderer.tileBuffer.height, 1, 1, false);
                                                this.renderer.pageTable.putBitmap(request, this.renderer.tileBuffer.options, target);
                                            }
                                        }
                                    }
                                }

                                // Any other rendered page gets a stored bitmap in the current
                                // options the same way, reported with event 16. The visible page
                                // normally passes this check already, having just been stored
                                // above.
                                if(!this.renderer.renderCancelled && this.renderer.getRenderAll() && this.renderer.memoryBudget > 0) {
                                    ImageResult cached = this.renderer.pageTable.getBitmap(target);
                                    if(cached == null || !cached.options.equals(this.renderer.renderOptions)) {
                                        this.renderer.tileBuffer.prepare(target, this.renderer.bitmapByteLimit, this.renderer.pageTable.getWidth(target), this.renderer.pageTable.getHeight(target), this.renderer.renderOptions);
                                        this.renderer.tileBuffer.draw(this.renderer.pageTable.getItems(target));
                                        ImageResult request = new ImageResult(this.renderer.tileBuffer.getBitmap(), Bitmap.CompressFormat.JPEG, 95, this.renderer.tileBuffer.width, this.renderer.tileBuffer.height, 1, 1, false);
                                        this.renderer.pageTable.putBitmap(request, this.renderer.tileBuffer.options, target);
                                        if(target != this.renderer.visiblePage) {
                                            this.renderer.pdfUpdate(16, target);
                                        }
                                    }
                                }
                            }
                        } else if(target == this.renderer.visiblePage) {
                            // asked again for a page already complete: it shows as it is
                            this.renderer.pdfUpdate(15, target);
                        }

                        // Between pages no page is in progress, so pdfUpdate's visible-page filter
                        // and getPageVector stop treating this one as being rendered.
                        this.renderer.renderingPage = 0;
                        ++slot;
                        // Extra pages are interleaved only after the first two window pages are
                        // done, or after the only page of a one-slot window.
                        if(slot > 1 || slot == pages.length) {
                            extraPage = this.renderer.findUnrenderedPage();
                        }
                    }

                    // previousPage moves only after the loop ends normally, whether the window was
                    // finished or preempted by a new request.
                    previousPage = page;
                } catch (OutOfMemoryError e) {
                    // On failure the page being worked on is reset and renderingPage cleared.
                    // Event 14 is reported for OutOfMemoryError and event 5 for anything else.
                    this.renderer.pdfUpdate(14, 0);
                    this.renderer.pageTable.reset(failedPage);
                    this.renderer.renderingPage = 0;
                    previousPage = restoredPage;
                } catch (Exception e) {
                    this.renderer.pdfUpdate(5, 0);
                    this.renderer.pageTable.reset(failedPage);
                    this.renderer.renderingPage = 0;
                    previousPage = restoredPage;
                } catch (Error e) {
                    this.renderer.pdfUpdate(5, 0);
                    this.renderer.pageTable.reset(failedPage);
                    this.renderer.renderingPage = 0;
                    previousPage = restoredPage;
                }
            }
        } catch (Exception e) {
            // interrupted while waiting or failed while reporting an error; the thread ends
        }

    }
}
