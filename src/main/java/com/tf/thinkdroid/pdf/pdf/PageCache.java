/*
 * Keeps one PageEntry per page in an array indexed by page number, with slot 0 unused. Stores of
 * items, bitmaps, images or links create entries on demand. Readers go through getEntry, which
 * never creates, and get null, zero or an empty default for pages not held. Each store calls
 * recount so an entry's size matches what it holds, and freeMemory sums those sizes to evict the
 * pages farthest from the visible one. firstPage and lastPage start as an empty window, 1 to 0.
 */
package com.tf.thinkdroid.pdf.pdf;

import android.graphics.Bitmap;

import com.tf.thinkdroid.pdf.blocker.PageLayout;
import com.tf.thinkdroid.pdf.render.ImageResult;
import com.tf.thinkdroid.pdf.render.ImageItem;
import com.tf.thinkdroid.pdf.render.PdfRenderListener;
import com.tf.thinkdroid.pdf.render.PageAnnotation;

import java.util.Vector;

/**
 * The renderer's pages, indexed from 1: each rendered page's entry, within the window
 * firstPage..lastPage that the render thread keeps. Memory is reckoned from the items and bitmaps
 * the entries hold.
 */
final class PageCache {
    /** A display item is reckoned at this many bytes. */
    private static final int ITEM_SIZE = 200;

    final PdfDocumentRenderer owner;
    final PageEntry[] entries;
    int firstPage;
    int lastPage;
    int pageMode;

    PageCache(PdfDocumentRenderer owner) {
        this.owner = owner;
        // One slot more than the page count so page numbers index directly; getEntry gives page 0
        // and out-of-range pages no entry.
        this.entries = new PageEntry[owner.pageCount + 1];
        this.firstPage = 1;
        this.lastPage = 0;
    }

    PageEntry getEntry(int page) {
        return page > 0 && page < this.entries.length ? this.entries[page] : null;
    }

    private PageEntry entryFor(int page) {
        PageEntry entry = getEntry(page);
        if (entry == null && page > 0 && page < this.entries.length) {
            entry = new PageEntry();
            this.entries[page] = entry;
        }
        return entry;
    }

    private void recount(PageEntry entry) {
        // An estimate: 50 items count as 10,000 bytes, and the bitmap adds its real byte count.
        int size = entry.items != null ? entry.items.size() * ITEM_SIZE : 0;
        if (entry.bitmap != null && entry.bitmap.bitmap != null) {
            size += entry.bitmap.bitmap.getByteCount();
        }
        entry.size = size;
    }

    Vector getItems(int page) {
        PageEntry entry = getEntry(page);
        return entry != null ? entry.items : null;
    }

    int getWidth(int page) {
        PageEntry entry = getEntry(page);
        return entry != null ? entry.width : 0;
    }

    int getHeight(int page) {
        PageEntry entry = getEntry(page);
        return entry != null ? entry.height : 0;
    }

    float[] getMatrix(int page) {
        PageEntry entry = getEntry(page);
        // Returns a fresh zero matrix rather than null, so callers can read six values without a
        // check.
        return entry != null ? entry.matrix : new float[6];
    }

    PageLayout getLayout(int page) {
        PageEntry entry = getEntry(page);
        return entry != null ? entry.layout : null;
    }

    Vector getImages(int page) {
        // Unlike the other readers this creates the entry, so images added to the returned vector
        // stay with the page.
        PageEntry entry = entryFor(page);
        return entry != null ? entry.images : new Vector();
    }

    ImageResult getBitmap(int page) {
        PageEntry entry = getEntry(page);
        return entry != null ? entry.bitmap : null;
    }

    /** Keeps a copy of the request's bitmap (the tile buffer it comes from is reused). */
    void putBitmap(ImageResult request, PageAnnotation options, int page) {
        PageEntry entry = entryFor(page);
        if (entry == null) {
            return;
        }
        // The previous bitmap is recycled before the new copy replaces it, so an entry holds at
        // most one live bitmap.
        recycle(entry.bitmap);
        Bitmap copy = request.bitmap.copy(request.bitmap.getConfig(), false);
        entry.bitmap = new ImageResult(copy, request.format, request.quality, request.width, request.height,
                request.scaleX, request.scaleY, request.mask);
        entry.bitmap.options = options;
        recount(entry);
    }

    /** Items are complete when rendered and, where bitmaps are kept, drawn for the options in force. */
    boolean isComplete(int page) {
        PageEntry entry = getEntry(page);
        if (entry == null || entry.items == null) {
            return false;
        }
        // When not every page is kept as a bitmap, or there is no memory budget, rendered items
        // are enough.
        if (!this.owner.getRenderAll() || this.owner.memoryBudget <= 0) {
            return true;
        }
        // Otherwise the bitmap must exist and have been drawn with options equal to the current
        // renderOptions; a change of options makes the page incomplete again.
        return entry.bitmap != null && this.owner.renderOptions != null && this.owner.renderOptions.equals(entry.bitmap.options);
    }

    boolean isRasterized(int page) {
        PageEntry entry = getEntry(page);
        return entry != null && entry.rasterized;
    }

    void storeItems(Vector items, int scale, int width, int height, int page) {
        PageEntry entry = entryFor(page);
        if (entry == null) {
            return;
        }
        entry.items = items;
        entry.scale = scale;
        entry.width = width;
        entry.height = height;
        // items are in points of the rotated page, y down, while the state's matrix maps page
        // space onto them
        float[] matrix = this.owner.renderState != null ? this.owner.renderState.getMatrix() : null;
        // Without a render state the entry keeps whatever matrix it held before.
        if (matrix != null) {
            System.arraycopy(matrix, 0, entry.matrix, 0, 6);
        }
        recount(entry);
    }

    void addImage(ImageItem item, int page, PdfRenderListener callback) {
        PageEntry entry = entryFor(page);
        // contains relies on ImageItem equality, so the same item is not listed twice.
        if (entry != null && !entry.images.contains(item)) {
            entry.images.addElement(item);
        }
    }

    void storeLinks(Vector links, int page) {
        PageEntry entry = entryFor(page);
        if (entry != null) {
            entry.links = links;
        }
    }

    /** Draws the image again for the zoom when its bitmap is gone; true when it drew. */
    boolean renderImage(ImageItem image, PdfDocumentRenderer renderer, int resX, int viewWidth, int zoomX, int zoomY,
                        int startProgress, int endProgress) {
        return image.prepare(zoomX, zoomY);
    }

    int getMemoryUsage() {
        int total = 0;
        for (int page = 1; page < this.entries.length; page++) {
            if (this.entries[page] != null) {
                total += this.entries[page].size;
            }
        }
        return total;
    }

    /**
     * Releases pages other than the visible one, farthest first, until the cache takes at most
     * limit bytes; true when it then does.
     */
    boolean freeMemory(int visiblePage, int limit) {
        // Usage is summed afresh on each pass because release removes the evicted entry's size.
        while (getMemoryUsage() > limit) {
            int farthest = 0;
            for (int page = 1; page < this.entries.length; page++) {
                // Skips the visible page, empty entries and pages the owner reports as saved.
                // Strict > makes the lower page win a tie: with page 5 visible and pages 2 and 8
                // held, page 2 goes first.
                if (page != visiblePage && this.entries[page] != null && this.entries[page].size > 0
                        && !this.owner.isSavedRenderPage(page)
                        && (farthest == 0 || Math.abs(page - visiblePage) > Math.abs(farthest - visiblePage))) {
                    farthest = page;
                }
            }
            if (farthest == 0) {
                // Nothing is left to evict, yet usage is still over the limit.
                return false;
            }
            release(farthest);
        }
        return true;
    }

    /** Drops the page's bitmap, keeping its items and layout. */
    void trim(int page) {
        PageEntry entry = getEntry(page);
        if (entry != null) {
            recycle(entry.bitmap);
            entry.bitmap = null;
            recount(entry);
        }
    }

    /** Drops what was rendered for the options in force, so the page renders again. */
    void invalidate(int page) {
        PageEntry entry = getEntry(page);
        if (entry != null) {
            // Clearing items and layout makes isComplete false. Links, the rasterized flag and the
            // entry itself stay, and recount then brings size to zero.
            trim(page);
            entry.items = null;
            entry.layout = null;
            entry.images.removeAllElements();
            recount(entry);
        }
    }

    void release(int page) {
        PageEntry entry = getEntry(page);
        if (entry != null) {
            recycle(entry.bitmap);
            // Drops the whole entry, so its items, images, links and size all go, and later stores
            // start from a new PageEntry.
            this.entries[page] = null;
        }
    }

    /** After a failure the page starts again from nothing. */
    void reset(int page) {
        release(page);
    }

    private static void recycle(ImageResult request) {
        if (request != null && request.bitmap != null) {
            // Recycles while holding the bitmap's own lock.
            synchronized (request.bitmap) {
                request.bitmap.recycle();
            }
        }
    }
}
