/*
 * Drives page rendering from renderQueue on a background thread. Each request sets the view
 * position, and command 3 first empties the cached window and clears page and view state. The
 * worker orders pages around the requested one by reading direction, moves the cache window to
 * cover them, then renders each target into the cache and builds thumbnails. After the first two
 * targets it also turns pages from nextPage into bitmaps. A new request setting ready stops the
 * pass early; failures report 14 or 5 and release the page being worked on.
 */
package com.tf.thinkdroid.pdf.pdf;

import android.graphics.Bitmap;
import android.os.Build;

import com.tf.thinkdroid.pdf.render.DocBitmap;
import com.tf.thinkdroid.pdf.render.DrawCommand;

import java.util.Vector;

final class RenderWorker extends Thread {
    final PdfDocumentRenderer doc;

    @Override
    public final void run() {
        try {
            // Previous requested page, kept across requests to tell the reading direction;
            // starting at 0 makes the first request count as moving forward.
            int lastStart = 0;
            while (true) {
                int page;
                int width;
                int height;
                int rotation;
                boolean fastPath;
                synchronized (this.doc.renderQueue) {
                    while (!this.doc.renderQueue.ready) {
                        this.doc.renderQueue.wait();
                    }
                    this.doc.renderQueue.ready = false;
                    if (this.doc.renderQueue.command == 1) {
                        return;
                    }

                    if (this.doc.renderQueue.command == 3) {
                        PdfDocumentRenderer.PageCache cache = this.doc.pageCache;
                        // Walks the old window firstPage..lastPage and drops every page that still
                        // has an entry.
                        for (int p = cache.firstPage; p <= cache.lastPage; p++) {
                            if (cache.entry(p) != null) {
                                cache.drop(p);
                            }
                        }
                        this.doc.clearPageState();
                        this.doc.clearViewState();
                    }

                    page = this.doc.renderQueue.page;
                    width = this.doc.renderQueue.width;
                    height = this.doc.renderQueue.height;
                    rotation = this.doc.renderQueue.rotation;
                    fastPath = this.doc.renderQueue.fastPath;
                    this.doc.viewX = this.doc.renderQueue.viewX;
                    this.doc.viewY = this.doc.renderQueue.viewY;
                }

                // page whose cache entry is released when rendering fails
                int failedPage = page;
                try {
                    if (page == this.doc.currentPage) {
                        this.doc.preview.dirty = false;
                    }

                    // With a positive memoryBudget the batch holds min(maxBatch, pageCount) pages,
                    // otherwise only the requested one.
                    int[] prefire = this.doc.memoryBudget > 0 ? new int[Math.min(this.doc.maxBatch, this.doc.pageCount)] : new int[1];
                    prefire[0] = page;
                    boolean firstAddWasUp = page >= lastStart;
                    lastStart = page;

                    // order the pages around the requested one, preferring the reading direction
                    int upCount = 0;
                    int downCount = 0;
                    int prefireFirstPage = page - 1;
                    int prefireLastPage = page + 1;
                    int minPage = page;
                    int maxPage = page;
                    for (int k = 1; k < prefire.length; k++) {
                        // Moving forward, slot 2 always goes back, and other slots go forward
                        // while upCount < 2*downCount+2; moving back, slots alternate starting
                        // backward. Page 5 of 10 with 5 slots gives 5,6,4,7,8 forward and
                        // 5,4,6,3,7 backward.
                        boolean takeNext = firstAddWasUp ? k != 2 && upCount < 2 * downCount + 2 : downCount > upCount;
                        if (takeNext) {
                            upCount++;
                            // Past the last page it takes the next lower page instead, and below
                            // page 1 the next higher one, so pages are 1-based and no slot falls
                            // outside the document.
                            if (prefireLastPage <= this.doc.pageCount) {
                                prefire[k] = prefireLastPage++;
                            } else {
                                prefire[k] = prefireFirstPage--;
                            }
                        } else {
                            downCount++;
                            if (prefireFirstPage <= 0) {
                                prefire[k] = prefireLastPage++;
                            } else {
                                prefire[k] = prefireFirstPage--;
                            }
                        }

                        // Tracks the span of the batch, which becomes the new cache window.
                        if (prefire[k] < minPage) {
                            minPage = prefire[k];
                        }
                        if (prefire[k] > maxPage) {
                            maxPage = prefire[k];
                        }
                    }

                    PdfDocumentRenderer.PageCache firstRange = this.doc.pageCache;
                    int current = this.doc.currentPage;
                    // Only pages of the old window are visited: unlocked ones inside the new span
                    // are loaded, ones outside are recycled if they have an entry.
                    for (int p = firstRange.firstPage; p <= firstRange.lastPage; p++) {
                        if (!PdfDocumentRenderer.isPageLocked(firstRange.pageTable, p)) {
                            if (p >= minPage && p <= maxPage) {
                                CMapRegistry registry = CMapRegistry.instance;
                                // The ternary binds last: with a registry that is not loaded,
                                // pages within one of the current page are not loaded; otherwise
                                // only the current page is skipped.
                                if (registry != null && !registry.isLoaded() ? current - 2 >= p || p >= current + 2 : p != current) {
                                    firstRange.load(p);
                                }
                            } else if (firstRange.entry(p) != null) {
                                firstRange.recycle(p);
                            }
                        }
                    }
                    firstRange.firstPage = minPage;
                    firstRange.lastPage = maxPage;

                    int lastDone = page;
                    int prefireIndex = 0;
                    int bitmapPage = 0;
                    while (true) {
                        // Reset to the last finished target before each step, so a failure while
                        // building a bitmap releases that page.
                        failedPage = lastDone;
                        // Ends the pass once all targets are done and no bitmap page is pending,
                        // or as soon as a new request is posted.
                        if (prefireIndex >= prefire.length && bitmapPage <= 0 || this.doc.renderQueue.ready) {
                            break;
                        }

                        if (bitmapPage > 0) {
                            // Priority 5 is Thread.NORM_PRIORITY and 1 is MIN_PRIORITY, so only
                            // work on the current page runs at normal priority.
                            this.setPriority(bitmapPage == this.doc.currentPage ? 5 : 1);
                            this.doc.cancelled = false;
                            this.doc.renderingPage = bitmapPage;
                            // Without room, 200000 held back from memoryBudget, the bitmap page is
                            // left and the pass goes on to the next target.
                            if (this.doc.pageCache.hasRoom(this.doc.currentPage, this.doc.memoryBudget - 200000)) {
                                Vector<DrawCommand> vectors = this.doc.pageCache.vectors(bitmapPage);
                                int pageW;
                                int pageH;
                                // A page outside the window with no vectors is rendered straight
                                // into pageResult under renderLock without entering the cache;
                                // inside the window the cache is filled first.
                                if (vectors == null && (bitmapPage < minPage || bitmapPage > maxPage)) {
                                    this.doc.renderLock.lock();
                                    try {
                                        this.doc.pageRenderer.render(this.doc.pageResult, bitmapPage, width, height, 0, false, true, false);
                                        vectors = this.doc.pageResult.vectors;
                                        pageW = this.doc.pageResult.pageW;
                                        pageH = this.doc.pageResult.pageH;
                                    } finally {
                                        this.doc.renderLock.unlock();
                                    }
                                } else {
                                    if (vectors == null) {
                                        this.doc.prepareCache(bitmapPage, width, height);
                                        vectors = this.doc.pageCache.vectors(bitmapPage);
                                    }
                                    pageW = this.doc.pageCache.width(bitmapPage);
                                    pageH = this.doc.pageCache.height(bitmapPage);
                                }

                                if (!this.doc.cancelled) {
                                    this.doc.bitmapBuilder.setup(bitmapPage, this.doc.scale, pageW, pageH, this.doc.viewKey);
                                    this.doc.bitmapBuilder.setVectors(vectors);
                                    // The built bitmap is copied to an immutable ARGB_8888 bitmap
                                    // before it is stored.
                                    Bitmap bitmap = this.doc.bitmapBuilder.build().copy(Bitmap.Config.ARGB_8888, false);
                                    this.doc.putPageBitmap(bitmapPage, bitmap);
                                    // On API level 21 and later the page's cache entry is recycled
                                    // once its bitmap is stored.
                                    if (Build.VERSION.SDK_INT >= 21 && this.doc.pageCache != null) {
                                        this.doc.pageCache.recycle(bitmapPage);
                                    }
                                    this.doc.pdfUpdate(19, bitmapPage);
                                }
                                // Bitmap pages keep coming from nextPage while there is room,
                                // before the next target; a value of 0 or below leaves this
                                // branch.
                                bitmapPage = this.doc.nextPage();
                                continue;
                            }
                        }

                        if (prefireIndex >= prefire.length) {
                            break;
                        }

                        int target = prefire[prefireIndex];
                        failedPage = target;
                        this.setPriority(target == this.doc.currentPage ? 5 : 1);
                        this.doc.renderingPage = target;
                        if (this.doc.pageCache.isRendered(target)) {
                            if (target == this.doc.currentPage) {
                                this.doc.pdfUpdate(5, 0);
                            }
                        } else {
                            this.doc.cancelled = false;
                            int freeMemory = this.doc.memoryBudget - this.doc.pageCache.memoryUsed();
                            boolean shouldRender;
                            // A non-current target with 500000 or less free is rendered only if it
                            // has no vectors and the window holds at least prefireIndex+1 entries
                            // with nonzero status; at index 2 that needs three.
                            if (target != this.doc.currentPage && freeMemory <= 500000) {
                                if (this.doc.pageCache.vectors(target) == null) {
                                    PdfDocumentRenderer.PageCache cache = this.doc.pageCache;
                                    int renderedCount = 0;
                                    for (int p = cache.firstPage; p <= cache.lastPage; p++) {
                                        PdfDocumentRenderer.PageEntry entry = cache.entry(p);
                                        if (entry != null && entry.status != 0) {
                                            renderedCount++;
                                        }
                                    }
                                    shouldRender = renderedCount >= prefireIndex + 1;
                                } else {
                                    shouldRender = false;
                                }
                            } else {
                                shouldRender = true;
                            }

                            if (shouldRender) {
                                // The current page is never held back by lack of room.
                                boolean noRoom = !this.doc.pageCache.hasRoom(this.doc.currentPage, this.doc.memoryBudget - 200000)
                                        && target != this.doc.currentPage;
                                if (!noRoom) {
                                    if (this.doc.pageCache.vectors(target) == null) {
                                        this.doc.prepareCache(target, width, height);
                                    } else if (this.doc.pageCache.entry(target).viewX != this.doc.viewX
                                            || this.doc.pageCache.entry(target).viewY != this.doc.viewY) {
                                        this.doc.renderPageIfNeeded(target, width, rotation, this.doc.viewX, this.doc.viewY);
                                    }

                                    this.doc.pageCache.entry(target).viewX = this.doc.viewX;
                                    this.doc.pageCache.entry(target).viewY = this.doc.viewY;
                                    this.doc.pdfUpdate(7, target);
                                    // The refresh needs fastPath and a visible target, and
                                    // hyperlinks are drawn only for the current page.
                                    if (!this.doc.cancelled && this.isVisiblePage(target) && fastPath && this.doc.needsRefresh(target)) {
                                        this.doc.pdfUpdate(10, target);
                                        if (!this.doc.cancelled && target == this.doc.currentPage) {
                                            this.doc.renderHyperlinks(target);
                                        }
                                    }
                                }

                                if (!this.doc.cancelled && target == this.doc.currentPage) {
                                    this.doc.pdfUpdate(15, target);
                                    if (this.doc.caching) {
                                        // The preview is prepared only when no thumbnail exists
                                        // and the document is not busy; dirty marks it ready for
                                        // the build below.
                                        if (!this.doc.hasThumb(target) && !this.doc.isBusy()) {
                                            this.doc.preview.prepare(target, this.doc.thumbSize, this.doc.pageCache.width(target), this.doc.pageCache.height(target), this.doc.viewKey);
                                            this.doc.preview.setVectors(this.doc.pageCache.vectors(target));
                                            this.doc.preview.dirty = true;
                                        }

                                        if (this.doc.preview.dirty && target == this.doc.preview.page && this.doc.memoryBudget > 0) {
                                            DocBitmap thumbnail = this.doc.pageCache.thumbnail(target);
                                            // A JPEG thumbnail at quality 95 is built only if none
                                            // is cached or the cached one has another viewKey.
                                            if (thumbnail == null || !thumbnail.viewKey.equals(this.doc.viewKey)) {
                                                DocBitmap built = new DocBitmap(this.doc.preview.build(), Bitmap.CompressFormat.JPEG, 95, this.doc.preview.thumbW, this.doc.preview.thumbH, 1, 1, false);
                                                this.doc.pageCache.putThumbnail(built, this.doc.preview.thumbKey, target);
                                            }
                                        }
                                    }
                                }

                                // Any target, current or not, gets a thumbnail here when caching
                                // and budget allow; only non-current pages report 16.
                                if (!this.doc.cancelled && this.doc.caching && this.doc.memoryBudget > 0) {
                                    DocBitmap thumbnail = this.doc.pageCache.thumbnail(target);
                                    if (thumbnail == null || !thumbnail.viewKey.equals(this.doc.viewKey)) {
                                        this.doc.preview.prepare(target, this.doc.thumbSize, this.doc.pageCache.width(target), this.doc.pageCache.height(target), this.doc.viewKey);
                                        this.doc.preview.setVectors(this.doc.pageCache.vectors(target));
                                        DocBitmap built = new DocBitmap(this.doc.preview.build(), Bitmap.CompressFormat.JPEG, 95, this.doc.preview.thumbW, this.doc.preview.thumbH, 1, 1, false);
                                        this.doc.pageCache.putThumbnail(built, this.doc.preview.thumbKey, target);
                                        if (target != this.doc.currentPage) {
                                            this.doc.pdfUpdate(16, target);
                                        }
                                    }
                                }
                            }
                        }

                        this.doc.renderingPage = 0;
                        prefireIndex++;
                        // Bitmap pages are fetched only after the first two targets, or after the
                        // only one in a single-slot batch, so the requested page and its first
                        // neighbour come first.
                        if (prefireIndex > 1 || prefireIndex == prefire.length) {
                            bitmapPage = this.doc.nextPage();
                        }
                        lastDone = target;
                    }
                } catch (OutOfMemoryError e) {
                    this.doc.pdfUpdate(14, 0);
                    this.doc.pageCache.release(failedPage);
                    this.doc.renderingPage = 0;
                } catch (Exception e) {
                    this.doc.pdfUpdate(5, 0);
                    this.doc.pageCache.release(failedPage);
                    this.doc.renderingPage = 0;
                } catch (Error e) {
                    this.doc.pdfUpdate(5, 0);
                    this.doc.pageCache.release(failedPage);
                    this.doc.renderingPage = 0;
                }
            }
        } catch (Exception e) {
            // interrupted while waiting: the worker stops
        }
    }

    RenderWorker(PdfDocumentRenderer doc) {
        this.doc = doc;
    }

    /**
     * With a loaded registry only the current page counts; otherwise the following page counts
     * too, and an exception falls back to the current page only.
     */
    private boolean isVisiblePage(int page) {
        try {
            if (this.doc.currentRegistry().isLoaded()) {
                return page == this.doc.currentPage;
            }

            return page == this.doc.currentPage || page == this.doc.currentPage + 1;
        } catch (Exception e) {
            return page == this.doc.currentPage;
        }
    }
}
