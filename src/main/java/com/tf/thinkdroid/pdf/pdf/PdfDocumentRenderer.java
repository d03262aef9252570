/*
 * Drives rendering for one opened PDF. open builds the document and a PageCache (pageTable) of
 * each page's items, layouts, links and bitmaps, and three workers (RenderThread, BlockThread and
 * TextThread) do the slow work. Each worker owns one request object, which its post method
 * overwrites and notifies, so only the latest unconsumed request survives. Workers start on their
 * first request that is not type 1, and close stops them with type 1 and joins them. pdfCancelled
 * answers from the calling worker's own flag. UI queries (hit tests, selection, search, links,
 * coordinate mapping) only read cached layouts and matrices, so they give null or empty results
 * until a worker has built them.
 */
package com.tf.thinkdroid.pdf.pdf;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;

import com.tf.thinkdroid.pdf.app.RenderState;
import com.tf.thinkdroid.pdf.acroform.AcroForm;
import com.tf.thinkdroid.pdf.acroform.AnnotationStore;
import com.tf.thinkdroid.pdf.acroform.LinkUtils;
import com.tf.thinkdroid.pdf.blocker.BlockHit;
import com.tf.thinkdroid.pdf.blocker.BlockItem;
import com.tf.thinkdroid.pdf.blocker.BlockList;
import com.tf.thinkdroid.pdf.blocker.BlockNode;
import com.tf.thinkdroid.pdf.blocker.BlockQuery;
import com.tf.thinkdroid.pdf.blocker.PageLayout;
import com.tf.thinkdroid.pdf.blocker.Point2;
import com.tf.thinkdroid.pdf.blocker.TextSelection;
import com.tf.thinkdroid.pdf.cpdf.CacheManager;
import com.tf.thinkdroid.pdf.cpdf.FontTable;
import com.tf.thinkdroid.pdf.render.DisplayColors;
import com.tf.thinkdroid.pdf.render.ImageItem;
import com.tf.thinkdroid.pdf.render.PageOffset;
import com.tf.thinkdroid.pdf.render.ImageResult;
import com.tf.thinkdroid.pdf.render.IntRect;
import com.tf.thinkdroid.pdf.render.PdfPoint;
import com.tf.thinkdroid.pdf.render.ItemGroup;
import com.tf.thinkdroid.pdf.render.PageSize;
import com.tf.thinkdroid.pdf.render.PageView;
import com.tf.thinkdroid.pdf.render.PathItem;
import com.tf.thinkdroid.pdf.render.PdfRenderListener;
import com.tf.thinkdroid.pdf.render.PageAnnotation;
import com.tf.thinkdroid.pdf.render.Rect2;
import com.tf.thinkdroid.pdf.render.StateItem;
import com.tf.thinkdroid.pdf.render.TextItem;
import com.tf.thinkdroid.pdf.render.TileBitmap;
import com.tf.thinkdroid.pdf.render.RenderItem;
import com.tf.thinkdroid.pdf.render.RenderedFont;

import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

public final class PdfDocumentRenderer extends PdfDocumentBase implements PdfRenderListener {
    /**
     * While set, findUnrenderedPage offers pages in pageIndices to the render thread for scaled
     * bitmaps. While clear, it returns 0 and no such bitmaps are drawn.
     */
    private boolean autoRotate;
    private PdfRenderListener listener;
    /**
     * When set, the render thread also draws whole pages into tileBuffer and stores them in the
     * page table as JPEG ImageResults.
     */
    private boolean renderAll;
    
    /**
     * Byte budget for the page cache. When it is 0 or less, the render window shrinks to the
     * requested page alone and no page bitmaps are stored.
     */
    int memoryBudget;
    /**
     * Size of the render thread's page window, clamped in the constructor to 1..cacheWindow.
     */
    int maxCachedPages;
    /**
     * Byte size passed to tileBuffer.prepare for whole-page bitmaps. It defaults to 500000, and
     * getMemoryBudget returns this value.
     */
    int bitmapByteLimit;
    private int tileByteLimit;
    /**
     * Size handed to offscreenBuffer.prepare and TileBitmap.scaledSize for the scaled page bitmaps
     * kept in bitmapCache. setTargetSize redraws them when it changes.
     */
    int targetSize;
    /**
     * Stored bitmaps carry the options they were drawn with, and a bitmap whose options differ
     * from these is treated as stale and drawn again.
     */
    PageAnnotation renderOptions;
    
    /** The colours the pages are shown in (those of the render options). */
    public DisplayColors displayColors = new DisplayColors();

    /**
     * Counts getCachedBitmap calls that matched tileBuffer for the visible page. Nothing here
     * resets it, so the buffer is returned from the fourth match on.
     */
    private int tileHits;
    /**
     * Whole-page bitmap of the visible page, drawn by the render thread. renderPageTo also wraps
     * its bitmap as the single image of a rasterized page.
     */
    TileBitmap tileBuffer;
    /**
     * Scratch buffer that the render thread reuses for every scaled page bitmap, so each result is
     * copied out before the next page.
     */
    TileBitmap offscreenBuffer;
    /**
     * Page number mapped to a WeakReference to its PageView, so a registered view does not stay
     * alive only because the renderer holds it.
     */
    private Hashtable pageViews;
    
    RenderState renderState;
    /** The document's annotations and its form, read when it is opened. */
    public AnnotationStore annotationStore;
    public AcroForm acroForm;
    /** The pages' text layouts, as search, links and read-aloud ask for them. */
    public final BlockList textLayer = new BlockList(this);
    
    /**
     * Per-page cache of items, layout, links, images, matrix and stored bitmap. It is created by
     * open and set to null by close.
     */
    PageCache pageTable;
    /**
     * Page number mapped to a scaled Bitmap. All access holds this table's monitor, and a bitmap
     * is recycled when it leaves the table.
     */
    private Hashtable bitmapCache;
    FontTable fontMap;
    public int pageCount;
    
    /**
     * Page last asked for (by postRenderRequest or updateLayout). Workers give it priority, and
     * pdfUpdate passes events for it through.
     */
    int visiblePage;
    /**
     * Page the render thread is working on, or 0 between pages. renderItem and getPageVector
     * attach in-progress data to it.
     */
    int renderingPage;
    /**
     * Page the block worker (and, below, the text worker) took last. A post for another page sets
     * that worker's cancel flag.
     */
    int blockPage;
    int textPage;
    
    /**
     * Consecutive range written by setBlockLimit, in ascending order, which lets markIgnoredPage
     * binary-search it. findUnrenderedPage scans it, and it also serves as a lock object.
     */
    private int[] pageIndices;
    
    CacheManager renderCache;
    /**
     * Serialises document.renderPage calls, which all write into the one shared renderState.
     */
    ReentrantLock lock;
    
    Thread blockThread;
    Thread textThread;
    Thread renderThread;
    
    /**
     * Each flag is read through pdfCancelled only by its own worker. Posting sets it, and the
     * worker clears it when it starts a unit of work.
     */
    public boolean blockCancelled;
    public boolean textCancelled;
    public boolean renderCancelled;
    
    /**
     * One request slot per worker. Each post overwrites the slot's fields and notifies the worker
     * waiting on it.
     */
    RenderRequest pendingRender;
    BlockRequest renderRequest;
    TextRequest textRequest;
    
    /**
     * Copies of the three requests that setListener takes and restoreRequests re-posts. The render
     * thread keeps the saved render page's cache entry while it trims.
     */
    RenderRequest savedPendingRender;
    private BlockRequest savedRenderRequest;
    private TextRequest savedTextRequest;
    private PdfRenderListener savedListener;
    private PdfRenderListener nestedListener;
    
    /**
     * Thread currently inside loadPageText. pdfUpdate and pdfCancelled route that thread's calls
     * to nestedListener; while that is null, its events go nowhere and it is never cancelled.
     */
    private Thread renderingThread;
    private final int maxTileSize;
    int zoomX;
    int zoomY;
    /**
     * Upper bound for maxCachedPages. On API 21 and above the constructor sets it from the heap
     * size.
     */
    private static int cacheWindow = 7;
    
    /**
     * Pages that markIgnoredPage excluded from scaled-bitmap drawing.
     */
    private Vector ignoredPages;
    
    public PdfDocumentRenderer(int memoryBudget, int maxCachedPages, int bitmapByteLimit,
                               int tileByteLimit, boolean renderAll, PageAnnotation renderOptions) {
        super(null);
        this.maxTileSize = 1500;
        
        this.lock = new ReentrantLock();
        this.pageIndices = new int[0];
        this.bitmapCache = new Hashtable();
        this.ignoredPages = new Vector();

        this.memoryBudget = memoryBudget;
        // Heap size in MB picks the window. For example, a 384 MB maximum heap gives 5 pages, 512
        // MB or more gives 7, and 256 MB or less gives 3. Below API 21 the previous value stays.
        if (Build.VERSION.SDK_INT >= 21) {
            long maxMemoryMb = Runtime.getRuntime().maxMemory() / 1048576L;
            if (maxMemoryMb >= 512L) {
                cacheWindow = 7;
            } else if (maxMemoryMb > 256L) {
                cacheWindow = 5;
            } else {
                cacheWindow = 3;
            }
        }
        // A value of 0, a negative value, or one above cacheWindow falls back to cacheWindow. For
        // example, 9 with a window of 5 becomes 5.
        this.maxCachedPages = maxCachedPages > 0 && maxCachedPages <= cacheWindow ? maxCachedPages : cacheWindow;
        this.bitmapByteLimit = bitmapByteLimit > 0 ? bitmapByteLimit : 500000;
        this.tileByteLimit = tileByteLimit > 0 ? tileByteLimit : 2000000;
        this.targetSize = 50000;
        this.renderAll = renderAll;
        this.renderOptions = renderOptions;

        this.pageViews = new Hashtable();
        this.tileBuffer = new TileBitmap();

        this.tileHits = 0;
        this.offscreenBuffer = new TileBitmap();
        this.renderState = new RenderState(this);

        // renderState reports events and cancel checks back to this renderer, so they are routed
        // by pdfUpdate and pdfCancelled.
        this.renderState.callback = this;
        this.visiblePage = 0;
    }

    /**
     * Recycles and drops every scaled bitmap. It is used when the render options or the target
     * size change, so every page is drawn again.
     */
    final void recycleBitmaps() {
        synchronized(this.bitmapCache) {
            Enumeration bitmaps = this.bitmapCache.elements();
            while(bitmaps.hasMoreElements()) {
                Bitmap bitmap = (Bitmap)bitmaps.nextElement();
                if(bitmap != null) {
                    bitmap.recycle();
                }
            }

            this.bitmapCache.clear();
        }
    }

    /**
     * Returns the first page in pageIndices that has no scaled bitmap, is not complete in the page
     * table and is not ignored. It returns 0 when there is none or autoRotate is off, and the
     * render thread reads 0 as no extra work.
     */
    final int findUnrenderedPage() {
        int found = 0;
        if(!this.autoRotate) {
            return found;
        } else {
            synchronized(this.pageIndices) {
                for(int index = 0; index < this.pageIndices.length; ++index) {
                    int page = this.pageIndices[index];
                    if(!this.bitmapCache.containsKey(page) && !this.pageTable.isComplete(page) && !this.ignoredPages.contains(page)) {
                        found = page;
                        break;
                    }
                }

                return found;
            }
        }
    }

    /**
     * Re-posts the latest render request as type 4. postRenderRequest does not cancel for that
     * type, so the render thread finishes its current page and then reruns the window with the new
     * settings.
     */
    private void notifyStateChanged() {
        if (this.pendingRender != null) {
            this.postRenderRequest(4, this.pendingRender.page, this.pendingRender.resX, this.pendingRender.resY, this.pendingRender.viewWidth, this.pendingRender.viewHeight, this.pendingRender.zoomX, this.pendingRender.zoomY, this.pendingRender.refresh, this.pendingRender.withText);
        }

    }

    final void invalidatePageViews() {
        if (this.pageViews != null) {
            Enumeration references = this.pageViews.elements();

            while(references.hasMoreElements()) {
                WeakReference reference = (WeakReference)references.nextElement();
                PageView pageView = (PageView)reference.get();
                if (pageView != null) {
                    pageView.view.invalidate();
                }
            }
        }

    }

    /**
     * Builds a PageLayout from a page's render items. Text is always added. Paths and images are
     * added unless textOnly is set, and those inside an ItemGroup are added only when they are
     * unclipped. Each item carries the number of the outermost StateItem block that holds it, or 0
     * outside any block. Any exception yields null, which callers treat as having no layout.
     */
    private PageLayout buildPageBlocks(Vector elements, int width, int height, boolean textOnly) {
        PageLayout layout = new PageLayout(this, width, height);

        try {
            int pathCount = 0;
            int groupCounter = 0;
            int depth = 0;
            int group = 0;

            int elementSize = elements.size();
            for(int index = 0; index < elementSize; ++index) {
                RenderItem item = (RenderItem)elements.elementAt(index);
                if (item instanceof TextItem) {
                    layout.addText((TextItem)item, group);
                } else if (item instanceof PathItem) {
                    // Since pathCount counts every path seen, paths stop being added only once at
                    // least 500 have been seen and the layout already holds 500.
                    if (!textOnly && (pathCount < 500 || layout.paths.size() < 500)) {
                        layout.addPath((PathItem)item, group);
                    }

                    ++pathCount;
                } else if (item instanceof ImageItem) {
                    if (!textOnly) {
                        layout.addImage((ImageItem)item, group);
                    }
                } else if (item instanceof ItemGroup) {
                    ItemGroup itemGroup = (ItemGroup)item;
                    Enumeration children = itemGroup.items.elements();

                    while(children.hasMoreElements()) {
                        RenderItem child = (RenderItem)children.nextElement();
                        if (child instanceof TextItem) {
                            layout.addText((TextItem)child, group);
                        } else if (child instanceof PathItem) {
                            if (!textOnly && (pathCount < 500 || layout.paths.size() < 500)) {
                                PathItem path = (PathItem)child;
                                // Group members with a clip level or a clip are left out of the
                                // layout, while loose paths above are added as they are.
                                if (path.getClipLevel() == 0 && !path.isClipped()) {
                                    layout.addPath(path, group);
                                }
                            }

                            ++pathCount;
                        } else if (child instanceof ImageItem && !textOnly) {
                            ImageItem image = (ImageItem)child;
                            if (image.getClipLevel() == 0 && !image.isClipped()) {
                                layout.addImage(image, group);
                            }
                        }
                    }
                } else if (item instanceof StateItem) {
                    // Only the outermost opening starts a new group number. For example, open,
                    // text, open, text, close, close, text gives groups 1, 1 and 0.
                    StateItem state = (StateItem)item;
                    if (state.opening) {
                        ++depth;
                        if (depth == 1) {
                            ++groupCounter;
                            group = groupCounter;
                        }
                    } else {
                        // leaving the outermost level ends the current group
                        if (depth == 1) {
                            group = 0;
                        }
                        --depth;
                    }
                }
            }

            layout.finish(this);
        } catch (Exception e) {
            // A layout that failed part way is discarded rather than returned half built.
            layout = null;
        }

        return layout;
    }

    /**
     * Starts the block worker on the first request that is not type 1, then fills the single
     * request slot. Because requestPage posts type 2 here and BlockThread only acts on type 3, a
     * type 2 post only cancels tile work for another page and updates the slot.
     */
    private void postBlockRequest(int type, int page, int resX, int resY,
                                  int viewWidth, int viewHeight, int zoomX, int zoomY, boolean refresh) {
        if(this.blockThread == null && type != 1) {
            this.renderRequest = new BlockRequest(this, (byte)0);
            this.blockThread = new BlockThread(this);
            this.blockThread.setPriority(5);
            this.blockThread.start();
        }

        // A stop always cancels. Types 2 and 3 cancel only when they name a page other than the
        // one the worker holds, so a repeated request for the same page lets current tiles finish.
        if(type == 1) {
            this.blockCancelled = true;
        } else if(type == 2) {
            if(page != this.blockPage) {
                this.blockCancelled = true;
            }
        } else if(type == 3 && page != this.blockPage) {
            this.blockCancelled = true;
        }

        // The whole request is written under the monitor the worker waits on, so the worker never
        // copies a half-written request.
        synchronized(this.renderRequest) {
            this.renderRequest.pending = true;
            this.renderRequest.type = type;
            this.renderRequest.page = page;
            this.renderRequest.resX = resX;
            this.renderRequest.resY = resY;
            this.renderRequest.viewWidth = viewWidth;
            this.renderRequest.viewHeight = viewHeight;
            this.renderRequest.zoomX = zoomX;
            this.renderRequest.zoomY = zoomY;
            this.renderRequest.refresh = refresh;
            this.renderRequest.notify();
        }
    }

    /**
     * Starts the render thread on the first request that is not type 1, decides whether the page
     * now being rendered should be abandoned, records the page as visible, and fills the request
     * slot. Type 4, from notifyStateChanged, never cancels.
     */
    private void postRenderRequest(int type, int page, int resX, int resY,
                                   int viewWidth, int viewHeight, int zoomX, int zoomY, boolean refresh, boolean withText) {
        if(this.renderThread == null && type != 1) {
            this.pendingRender = new RenderRequest(this, (byte)0);
            this.renderThread = new RenderThread(this);
            this.renderThread.setPriority(5);
            this.renderThread.start();
        }

        // Moving to another page cancels the current page in three cases: when the new page has no
        // items yet, when it lacks a layout and text is wanted, or when the page being rendered is
        // rasterized. Otherwise the current page is left to finish.
        if(type == 2) {
            if(page != this.renderingPage) {
                if(this.pageTable.getItems(page) == null) {
                    this.renderCancelled = true;
                } else if(this.pageTable.getLayout(page) == null && withText) {
                    this.renderCancelled = true;
                } else if(this.pageTable.isRasterized(this.renderingPage)) {
                    this.renderCancelled = true;
                }
            }
        } else if(type == 1) {
            this.renderCancelled = true;
        } else if(type == 3) {
            this.renderCancelled = true;
        }

        // Every post moves visiblePage, including close's stop with page 0.
        this.visiblePage = page;
        synchronized(this.pendingRender) {
            this.pendingRender.pending = true;
            this.pendingRender.type = type;
            this.pendingRender.page = page;
            this.pendingRender.resX = resX;
            this.pendingRender.resY = resY;
            this.pendingRender.viewWidth = viewWidth;
            this.pendingRender.viewHeight = viewHeight;
            this.pendingRender.zoomX = zoomX;
            this.pendingRender.zoomY = zoomY;
            this.pendingRender.refresh = refresh;
            this.pendingRender.withText = withText;
            this.pendingRender.notify();
        }
    }

    /**
     * Text counterpart of postBlockRequest. TextThread acts only on type 3, so the type 2 that
     * requestPage sends only cancels layout work for another page.
     */
    private void postTextRequest(int type, int page, boolean refresh) {
        if(this.textThread == null && type != 1) {
            this.textRequest = new TextRequest(this, (byte)0);
            this.textThread = new TextThread(this);
            this.textThread.setPriority(5);
            this.textThread.start();
        }

        if(type == 1) {
            this.textCancelled = true;
        } else if(type == 2) {
            if(page != this.textPage) {
                this.textCancelled = true;
            }
        } else if(type == 3 && page != this.textPage) {
            this.textCancelled = true;
        }

        synchronized(this.textRequest) {
            this.textRequest.pending = true;
            this.textRequest.type = type;
            this.textRequest.page = page;
            this.textRequest.refresh = refresh;
            this.textRequest.notify();
        }
    }

    void putCachedBitmap(int page, Bitmap bitmap) {
        synchronized(this.bitmapCache) {
            this.bitmapCache.put(page, bitmap);
        }
    }

    /**
     * Renders one page into renderState under the lock and loads its annotations. Unless the page
     * was cancelled, it stores the items, links and font data in the page table.
     */
    void renderPageTo(int page, int resX, int resY) {
        this.lock.lock();
        try {
            this.document.renderPage(this.renderState, page, resX, resY, 0, false, true, false);
            // the page's annotations, its widgets bound to the form's fields, with what was drawn of them
            this.annotationStore.loadAnnotations(page, this.acroForm);
            // A cancelled render keeps nothing, so the page stays without items and a later
            // request renders it in full.
            if(!this.renderCancelled) {
                if(!this.pageTable.isRasterized(page)) {
                    this.pageTable.storeItems(this.renderState.getItems(), this.renderState.getScale(), this.renderState.getWidth(), this.renderState.getHeight(), page);
                } else {
                    // For a page already marked rasterized, the stored content is a single image
                    // item made from tileBuffer's bitmap, in place of the drawn items.
                    ImageResult imageInfo = new ImageResult(this.tileBuffer.getBitmap(), Bitmap.CompressFormat.JPEG, 95,
                            this.tileBuffer.width, this.tileBuffer.height, 1, 1, false);

                    ColorContext manager = new ColorContext();
                    try {
                        ImageColorSpace colorSpace = new ImageColorSpace(8, null, manager);
                        PdfImage image = new PdfImage(null, this.tileBuffer.width, this.tileBuffer.height, colorSpace, null, false, false, 0, null, 0, 0);
                        image.setImage(imageInfo);
                        // places the page bitmap over the whole page
                        int[] matrix = new int[6];
                        // Matrix [w, 0, 0, -h, 0, h] stretches the unit image square over the page
                        // and flips y, so the image's top row lands at the page top.
                        matrix[0] = this.renderState.getWidth();
                        matrix[3] = -this.renderState.getHeight();
                        matrix[5] = this.renderState.getHeight();

                        Rect2 bounds = new Rect2(0, 0, this.renderState.getWidth() / 100, this.renderState.getHeight() / 100);
                        ImageItem item = new ImageItem(bounds, 0.0F, 0.0F, image, matrix, null, null, null);
                        Vector items = new Vector();
                        items.add(item);
                        this.pageTable.addImage(item, page, null);
                        this.pageTable.storeItems(items, 100, this.renderState.getWidth(), this.renderState.getHeight(), page);
                    } catch (SyntaxException e) {
                        e.printStackTrace();
                    }
                }

                this.pageTable.storeLinks(this.renderState.getLinks(), page);
                // CacheManager.usesFontTable decides whether the document's font table goes along
                // with the page.
                if(CacheManager.usesFontTable()) {
                    this.renderCache.loadPage(page, this.fontMap);
                } else {
                    this.renderCache.loadPage(page, null);
                }

                this.renderState.setItems((Vector)null);
            } else {
                // Both the finished and the pending item lists are dropped, so a partly rendered
                // page leaves nothing behind in renderState.
                this.renderState.setItems((Vector)null);
                this.renderState.setPendingItems((Vector)null);
            }
        } finally {
            this.lock.unlock();
        }

    }

    /**
     * Builds the hit data of a page's layout and reports event 17. Any Throwable is swallowed
     * here, so a failure in this step never resets the page's cache entry in a worker's catch.
     */
    void runBlockHit(int page) {
        try {
            PageLayout layout = this.pageTable.getLayout(page);
            if(layout != null) {
                layout.buildHits(page, this);
                this.pdfUpdate(17, page);
            }
        } catch (Throwable e) {
        }

    }

    /**
     * True for the page of the render request that setListener snapshotted. The render thread
     * skips that page when it trims and releases cache entries.
     */
    boolean isSavedRenderPage(int page) {
        return this.savedPendingRender != null && this.savedPendingRender.page == page;
    }

    /**
     * Renders each of a page's images through the page table. Each image gets its own slice of the
     * 0..100 progress range and event 8 after it. The method returns whether any image drew, and
     * false with no events for a page with no images.
     */
    boolean renderTiles(int page, int resX, int viewWidth, int zoomX, int zoomY) {
        boolean drawn = false;
        Vector images = this.pageTable.getImages(page);
        int imageCount = images.size();
        if(imageCount > 0) {
            int startProgress = 0;
            Enumeration elements = images.elements();

            for(int index = 0; elements.hasMoreElements(); ++index) {
                ImageItem image = (ImageItem)elements.nextElement();
                // For example, with 3 images the slices are 0–33, 33–66 and 66–100.
                int progress = (index + 1) * 100 / imageCount;
                if(this.pageTable.renderImage(image, this, resX, viewWidth, zoomX, zoomY, startProgress, progress)) {
                    drawn = true;
                }

                this.pdfUpdate(8, progress);
                // The cancel flag checked is the calling worker's own, so a block-thread call
                // stops on blockCancelled and a render-thread call stops on renderCancelled.
                if(this.pdfCancelled()) {
                    return drawn;
                }

                startProgress = progress;
            }
        }

        return drawn;
    }

    public static void setBlockCaching(boolean enabled) {
        PageLayout.setCaching(enabled);
    }

    public static void setUseLocalCache(boolean enabled) {
        CacheManager.setUseLocalCache(enabled);
    }

    /** The colours pages are shown in; changing them draws the pages again. */
    public final void setDisplayColors(DisplayColors colors) {
        this.displayColors = colors;
        this.setRenderOptions(this.renderOptions.withColors(colors));
    }

    /** The document was written to its file: its pages stand saved. */
    public final void onSaved() {
        if (this.renderCache != null) {
            this.renderCache.markSaved();
        }
    }

    public static void setCacheEnabled(boolean enabled) {
        CacheManager.setEnabled(enabled);
    }

    public final boolean isRenderThread() {
        return this.renderingThread != null && this.renderingThread == Thread.currentThread();
    }

    public final boolean getRenderAll() {
        return this.renderAll;
    }

    /**
     * The restriction is reported only while the cache manager is enabled. It holds when the file
     * is encrypted or does not permit changing annotations (permission bit 32 clear).
     */
    public final boolean hasSecurityFlags() {
        boolean restricted = false;
        if(this.document == null) {
            throw new NullPointerException();
        } else {
            if(CacheManager.isEnabled()) {
                XRefTable xref = this.document.objects;
                if(xref.encrypted || (~xref.permissions & 32) != 0) {
                    restricted = true;
                }
            }

            return restricted;
        }
    }

    /**
     * This and the queries below only read a page's cached layout and never build it, so they
     * answer 0 or null until loadPage has run for the page.
     */
    public final int hitTestBlock(int x1, int y1, int x2,
                                  int y2, int direction, int offset, int count, int page) {
        PageLayout layout = this.pageTable.getLayout(page);
        return layout != null ? layout.hitTest(x1, y1, x2, y2, direction, offset, count) : 0;
    }

    public final int getPageNumber(IndirectRef ref) {
        return this.document.catalog.indexOf(ref);
    }

    public final BlockHit hitTest(Point point, boolean nearest, int page) {
        PageLayout layout = this.pageTable.getLayout(page);
        return layout != null ? layout.findBlock(point, nearest) : null;
    }

    public final BlockQuery findTextQuery(Point start, Point end, boolean snapStart, boolean snapEnd, boolean wordMode, boolean lineMode, int page) {
        PageLayout layout = this.pageTable.getLayout(page);
        return layout != null ? layout.createQuery(start, end, snapStart, snapEnd, wordMode, lineMode) : null;
    }

    public final TextSelection selectText(BlockQuery query, boolean extend, boolean byWord, int page) {
        return this.selectText(query, extend, byWord, page, false);
    }

    public final TextSelection selectText(BlockQuery query, boolean extend, boolean byWord, int page, boolean keepSelection) {
        PageLayout layout = this.pageTable.getLayout(page);
        return layout != null ? layout.select(query, extend, byWord, keepSelection) : null;
    }

    public final TextSelection selectBlocks(Vector blocks, boolean append, int page) {
        PageLayout layout = this.pageTable.getLayout(page);
        return layout != null ? layout.selectBlocks(blocks, append) : null;
    }

    public final TextSelection selectBlocks(Vector blocks, boolean append, boolean merge, int page) {
        PageLayout layout = this.pageTable.getLayout(page);
        return layout != null ? layout.selectBlockRange(blocks, false, merge) : null;
    }
    
    /**
     * Pixel size of a page at the given dpi. Its width and height are treated as hundredths of a
     * point, and they are swapped for a 90 or 270 degree rotation. A bad page number or a missing
     * document keeps the default size.
     */
    public final PageSize getPageSize(int page, int dpiX, int dpiY) {
        PageSize size = new PageSize(2550, 3300);

        try {
            // The arithmetic runs in long to keep the product from overflowing. For example, width
            // 61200 at 150 dpi gives 61200 × 150 / 72 / 100 = 1275.
            size.width = (int) ((long) getPageWidth(page) * (long) dpiX / 72L / 100L);
            size.height = (int) ((long) getPageHeight(page) * (long) dpiY / 72L / 100L);
            
            int angle = getPageRotation(page);
            if (angle == 90 || angle == 270) {
                // swap width and height
                int t = size.width;
                size.width = size.height;
                size.height = t;
            }

        } catch (BadPageNumException e) {
            System.err.println("BadPageNumException");
        } catch (NullPointerException e) {
            System.err.println("NullPointerException");
        }
        
        return size;
    }

    /** Where a page's top-left corner stands on the view (offsetX, offsetY, as PageRenderer keeps them). */
    public final PageOffset getPageOffset(int page, int offsetX, int offsetY) {
        return new PageOffset(page, offsetX, offsetY);
    }

    /**
     * Applies the page's 2×3 matrix [a b c d e f] as x' = a·x + c·y + e and y' = b·x + d·y + f.
     * Adding 0.5 before the int cast rounds non-negative results to the nearest pixel.
     */
    public final PdfPoint pageToDevice(float x, float y, int page) {
        float[] matrix = this.pageTable.getMatrix(page);
        int deviceX = (int)(matrix[0] * x + matrix[2] * y + matrix[4] + 0.5D);
        int deviceY = (int)(matrix[1] * x + matrix[3] * y + matrix[5] + 0.5D);
        return new PdfPoint(deviceX, deviceY);
    }

    public final PdfPoint queryToPoint(BlockQuery query, int page, boolean atEnd) {
        PageLayout layout = this.pageTable.getLayout(page);
        return layout != null?layout.getQueryPoint(query, atEnd):new PdfPoint();
    }

    public final PdfPoint mapPoint(PdfPoint point, int page) {
        PageLayout layout = this.pageTable.getLayout(page);
        return layout != null?layout.mapPoint(point.x, point.y):new PdfPoint();
    }

    /**
     * Extracts a page's text without touching the page cache. It renders the page at 300 × 300,
     * builds a text-only layout and returns its text. It returns null when interrupted while
     * waiting for the lock, when the page gives no items or layout, or on an exception.
     */
    public final String loadPageText(int page, PdfRenderListener callback) {
        String text = null;

        try {
            // lockInterruptibly lets a caller waiting behind a long render give up when
            // interrupted, instead of blocking.
            this.lock.lockInterruptibly();
        } catch (InterruptedException e) {
            return text;
        }

        try {
            // While this is set, this thread's events and cancel checks go to nestedListener,
            // which stays null, so the worker listener sees nothing and the render is never
            // cancelled.
            this.renderingThread = Thread.currentThread();
            this.nestedListener = null;
            this.document.renderPage(this.renderState, page, 300, 300, 0, false, true, false);
            Vector items = this.renderState.getItems();
            this.renderingThread = null;
            this.nestedListener = null;
            PageLayout layout;
            // Dimensions are divided by 100 to match the layout units that loadPage uses.
            if(items != null && (layout = this.buildPageBlocks(items, this.renderState.getWidth() / 100, this.renderState.getHeight() / 100, true)) != null) {
                text = layout.getText();
            } else {
                text = null;
            }
        } catch (Exception e) {
            PdfLog.logError(-1, "[loadPageText]" + e.getMessage());
        } finally {
            this.renderingThread = null;
            this.nestedListener = null;
            this.lock.unlock();
        }
        return text;
    }

    public final Vector findText(String text, boolean matchCase, boolean wholeWord, boolean backward, int page) {
        PageLayout layout = this.pageTable.getLayout(page);
        return layout != null?layout.findText(text, backward):null;
    }

    /** The page's text layout, once the text thread (or loadPage) has built it; else null. */
    public final PageLayout getLayout(int page) {
        return this.pageTable != null ? this.pageTable.getLayout(page) : null;
    }

    /** A selection as an item of text (kind 1): a box a line in page units, y down, and with withText its text. */
    public final BlockItem getBlockItem(TextSelection selection, boolean withText, boolean reflow, int page) {
        if (selection == null) {
            return null;
        }
        Vector<IntRect> rects = new Vector<IntRect>();
        Vector<Integer> baselines = new Vector<Integer>();
        Vector<Integer> directions = new Vector<Integer>();
        for (Rect2 r : selection.rects) {
            rects.addElement(new IntRect(r.left, r.top, r.right - r.left, r.bottom - r.top));
            baselines.addElement(r.bottom);
            // the layout reads lines across the page: direction 0
            directions.addElement(0);
        }
        return new BlockItem(rects, baselines, directions, withText ? selection.text : null, 1);
    }

    /** The selection's boxes in the page's own space (y up), in hundredths of a point, as an annotation's markups are. */
    public final BlockItem getSelectionBlock(TextSelection selection, boolean withText, boolean reflow, int page) {
        // Both corners of each box are mapped separately and then re-ordered with min and abs. The
        // page's y axis runs opposite to the device's, so the mapped top-left corner can come out
        // as the bottom-left.
        BlockItem item = this.getBlockItem(selection, withText, reflow, page);
        if (item != null) {
            for (int i = 0; i < item.elements.size(); i++) {
                IntRect r = item.elements.elementAt(i);
                PdfPoint a = this.deviceToPage(r.x, r.y, page);
                PdfPoint b = this.deviceToPage(r.x + r.width, r.y + r.height, page);
                item.elements.setElementAt(new IntRect(Math.min(a.x, b.x), Math.min(a.y, b.y),
                        Math.abs(b.x - a.x), Math.abs(b.y - a.y)), i);
            }
        }
        return item;
    }

    /** The characters range.x to range.y (both included) of the page's text as an item; null without a layout. */
    public final BlockItem getRangeBlock(Point2 range, boolean withText, boolean reflow, int page, boolean lines) {
        PageLayout layout = this.getLayout(page);
        // The + 1 turns the inclusive end of range into the end that layout.range expects, the
        // same form as query.end passes below.
        return layout != null && range != null ? this.getBlockItem(layout.range(range.x, range.y + 1), withText, reflow, page) : null;
    }

    /** The text of a query's characters (as findTextQuery gives them) with their boxes. */
    public final BlockItem extractText(BlockQuery query, boolean withText, boolean continuous, int page) {
        PageLayout layout = this.getLayout(page);
        return layout != null && query != null ? this.getBlockItem(layout.range(query.start, query.end), withText, continuous, page) : null;
    }

    /** The line of text at the point (the same node each time); null if none. */
    public final BlockNode blockAt(Point point, boolean rotated, int page) {
        PageLayout layout = this.getLayout(page);
        return layout != null ? layout.blockAt(point.x, point.y) : null;
    }

    /**
     * The page's links, in page units: a go-to or named action as a kind 3 item with its
     * destination, a URI as a kind 4 item with the URI (one without a URI is left out); null
     * before the page is rendered.
     */
    public final Vector<BlockItem> findLinks(boolean rightToLeft, int page) {
        PageEntry entry = this.pageTable.getEntry(page);
        if (entry == null || entry.links == null) {
            return null;
        }
        Vector<BlockItem> items = new Vector<BlockItem>();
        for (Object o : entry.links) {
            LinkAnnotation link = (LinkAnnotation) o;
            int type = link.action.getType();
            // Link corners are mapped from page space to the device, then re-ordered with min and
            // abs because the y flip swaps top and bottom.
            PdfPoint a = this.pageToDevice(link.left, link.bottom, page);
            PdfPoint b = this.pageToDevice(link.right, link.top, page);
            Vector<IntRect> rects = new Vector<IntRect>();
            rects.addElement(new IntRect(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.abs(b.x - a.x), Math.abs(b.y - a.y)));
            if (type == Destination.GOTO || type == Destination.NAMED) {
                items.addElement(new BlockItem(rects, link.action, 3, 0, -1));
            } else if (type == Destination.URI) {
                String uri = LinkUtils.toUriString(((UriAction) link.action).uri);
                if (uri != null) {
                    items.addElement(new BlockItem(rects, uri, 4, 0, -1));
                }
            }
        }
        return items;
    }

    public final Vector collectBlocks(boolean all, int page) {
        PageLayout layout = this.pageTable.getLayout(page);
        return layout != null?layout.collectBlocks(page, all):null;
    }

    @Override
    public final void pdfUpdate(int event, int value) {
        // Events raised on the loadPageText thread go only to nestedListener and never to the
        // view's listener.
        if(Thread.currentThread() == this.renderingThread) {
            if(this.nestedListener != null) {
                this.nestedListener.pdfUpdate(event, value);
            }

        } else {
            if(this.listener != null) {
                // Other threads' events reach the listener while the page being rendered is the
                // visible one. The listed events pass through for any page; every caller here
                // gives them the page as value, so the listener can tell which page they concern.
                if(this.renderingPage == this.visiblePage || event == 16 || event == 9 || event == 15 || event == 10 || event == 17 || event == 19) {
                    this.listener.pdfUpdate(event, value);
                }
            }

        }
    }

    public final void requestBlock(int page, int resX, int resY, int viewWidth,
                                   int viewHeight, int zoomX, int zoomY, boolean refresh) {
        this.postBlockRequest(3, page, resX, resY, viewWidth, viewHeight, zoomX, zoomY, refresh);
    }

    /**
     * The render request does the work. The block and text posts of type 2 only cancel their
     * workers' stale work for other pages.
     */
    public final void requestPage(int page, int resX, int resY, int viewWidth,
                                  int viewHeight, int zoomX, int zoomY, boolean refresh, boolean withText) {
        this.postRenderRequest(2, page, resX, resY, viewWidth, viewHeight, zoomX, zoomY, refresh, withText);
        this.postBlockRequest(2, page, resX, resY, viewWidth, viewHeight, zoomX, zoomY, refresh);
        this.postTextRequest(2, page, refresh);
    }

    /**
     * A later view for the same page replaces the earlier reference.
     */
    public final void registerPageView(int page, PageView pageView) {
        WeakReference reference = new WeakReference(pageView);
        this.pageViews.put(page, reference);
    }

    public final void requestText(int page, boolean refresh) {
        this.postTextRequest(3, page, refresh);
    }

    /**
     * Re-posts the current render request as type 3, which cancels the page in progress and makes
     * the render thread invalidate every cached page. It reads pendingRender, so a render request
     * must have been posted before this is called.
     */
    public final void setRenderOptions(PageAnnotation options) {
        this.renderOptions = options;
        this.postRenderRequest(3, this.pendingRender.page, this.pendingRender.resX, this.pendingRender.resY, this.pendingRender.viewWidth, this.pendingRender.viewHeight, this.pendingRender.zoomX, this.pendingRender.zoomY, this.pendingRender.refresh, this.pendingRender.withText);
    }

    /**
     * Called during renderPage with each image met. It files the image under the page being
     * rendered, unless that page is rasterized and so keeps a single image.
     */
    public final void renderItem(ImageItem item, PdfRenderListener callback) {
        if(!this.pageTable.isRasterized(this.renderingPage)) {
            this.pageTable.addImage(item, this.renderingPage, callback);
        }

    }

    /**
     * Snapshots the field values (not the pending flag) of each request that exists, keeps the old
     * listener, then installs the new one. restoreRequests puts back the listener and re-posts the
     * snapshots.
     */
    public final void setListener(PdfRenderListener newListener) {
        if(this.textRequest != null) {
            this.savedTextRequest = new TextRequest(this, (byte)0);
            this.savedTextRequest.type = this.textRequest.type;
            this.savedTextRequest.page = this.textRequest.page;
            this.savedTextRequest.refresh = this.textRequest.refresh;
        }

        if(this.renderRequest != null) {
            this.savedRenderRequest = new BlockRequest(this, (byte)0);
            this.savedRenderRequest.type = this.renderRequest.type;
            this.savedRenderRequest.page = this.renderRequest.page;
            this.savedRenderRequest.resX = this.renderRequest.resX;
            this.savedRenderRequest.resY = this.renderRequest.resY;
            this.savedRenderRequest.viewWidth = this.renderRequest.viewWidth;
            this.savedRenderRequest.viewHeight = this.renderRequest.viewHeight;
            this.savedRenderRequest.zoomX = this.renderRequest.zoomX;
            this.savedRenderRequest.zoomY = this.renderRequest.zoomY;
            this.savedRenderRequest.refresh = this.renderRequest.refresh;
        }

        if(this.pendingRender != null) {
            this.savedPendingRender = new RenderRequest(this, (byte)0);
            this.savedPendingRender.type = this.pendingRender.type;
            this.savedPendingRender.page = this.pendingRender.page;
            this.savedPendingRender.resX = this.pendingRender.resX;
            this.savedPendingRender.resY = this.pendingRender.resY;
            this.savedPendingRender.viewWidth = this.pendingRender.viewWidth;
            this.savedPendingRender.viewHeight = this.pendingRender.viewHeight;
            this.savedPendingRender.zoomX = this.pendingRender.zoomX;
            this.savedPendingRender.zoomY = this.pendingRender.zoomY;
            this.savedPendingRender.refresh = this.pendingRender.refresh;
            this.savedPendingRender.withText = this.pendingRender.withText;
        }

        this.savedListener = this.listener;
        this.listener = newListener;
    }

    /**
     * Clears the listener before opening. On a thread that is not a worker, the pdfCancelled check
     * below then answers false, so this variant goes on to build the caches.
     */
    public final void open(RandomAccessFile file, String password, PdfRenderListener callback) throws BadCatalogException,
            DRMException, DamagedException, EncryptedException {
        this.listener = null;
        this.document = null;
        this.document = new PdfDocument2(file, password, password, this);
        if(!this.pdfCancelled()) {
            this.pageCount = this.document.pageTree.size();
            this.pageTable = new PageCache(this);
            this.renderCache = new CacheManager(this);
            this.fontMap = FontTable.create(this.document.catalog.fontResources);
            this.openForm();
            this.pdfUpdate(3, 0);
        }

    }

    /**
     * Unlike the stream variant, this one keeps callback as the listener, so the callback can
     * cancel the open through the check below and receives event 3.
     */
    public final void open(String path, String password, PdfRenderListener callback) throws BadCatalogException,
            DRMException, DamagedException, EncryptedException, OpenFileException {
        this.listener = callback;
        this.document = null;
        this.document = new PdfDocument2(path, password, password, this);
        if(!this.pdfCancelled()) {
            this.pageCount = this.document.pageTree.size();
            this.pageTable = new PageCache(this);
            this.renderCache = new CacheManager(this);
            this.fontMap = FontTable.create(this.document.catalog.fontResources);
            this.openForm();
            this.pdfUpdate(3, 0);
        }

    }

    /**
     * The document's annotation store and its form (the catalog's /AcroForm, with the reference
     * that it is written back under when it is an object of its own).
     */
    private void openForm() {
        this.annotationStore = new AnnotationStore(this);
        // The raw entry shows whether the form is an indirect object. When it is, the reference is
        // stored in the resolved dictionary under "AcroFormRef".
        Object form = this.document.catalog.dict.get("/AcroForm");
        Object formDict = this.document.catalog.dict.getResolved("/AcroForm");
        if (formDict instanceof PDFDict) {
            if (form instanceof IndirectRef) {
                ((PDFDict) formDict).put("AcroFormRef", form);
            }
            this.acroForm = AcroForm.fromDict((PDFDict) formDict);
        }
    }

    public final void setAutoRotate(boolean enabled) {
        this.autoRotate = enabled;
        this.notifyStateChanged();
    }

    /**
     * Unrounded float form of pageToDevice.
     */
    public final PointF pageToPoint(float x, float y, int page) {
        float[] matrix = this.pageTable.getMatrix(page);
        float pointX = matrix[0] * x + matrix[2] * y + matrix[4];
        float pointY = matrix[1] * x + matrix[3] * y + matrix[5];
        return new PointF(pointX, pointY);
    }

    /**
     * Returns the first live registered view whose view name equals name, or null when there is
     * none.
     */
    public final PageView findPageView(String name) {
        Enumeration references = this.pageViews.elements();

        PageView pageView;
        do {
            if(!references.hasMoreElements()) {
                return null;
            }

            WeakReference reference = (WeakReference)references.nextElement();
            pageView = (PageView)reference.get();
        } while(pageView == null || pageView.view == null || !pageView.view.name.equals(name));

        return pageView;
    }

    /**
     * Maps a device point back through the inverse page matrix. It returns page coordinates in
     * hundredths, truncated; for example, 72.5 becomes 7250.
     */
    public final PdfPoint deviceToPage(int x, int y, int page) {
        float[] matrix = this.getInverseMatrix(page);
        float pageX = matrix[0] * (float)x + matrix[2] * (float)y + matrix[4];
        float pageY = matrix[1] * (float)x + matrix[3] * (float)y + matrix[5];
        return new PdfPoint((int)(pageX * 100.0F), (int)(pageY * 100.0F));
    }

    /**
     * Sets firstPage..lastPage as the range that scaled bitmaps are drawn for. A range that really
     * changed recycles the bitmaps of pages outside it and re-posts the render request so the new
     * pages get drawn.
     */
    public final void setBlockLimit(int firstPage, int lastPage) {
        boolean changed;
        synchronized(this.pageIndices) {
            int count = lastPage - firstPage + 1;
            // Only the length and the first page are compared, which settles it because the array
            // always holds consecutive pages. For example, 3..7 against 4..8 has the same length
            // but a different first page.
            if(this.pageIndices.length != count) {
                changed = true;
            } else if(this.pageIndices.length > 0 && this.pageIndices[0] != firstPage) {
                changed = true;
            } else {
                changed = false;
            }

            if(changed) {
                // Bitmaps inside the new range are kept. For example, moving from 3..7 to 4..8
                // recycles only page 3's bitmap.
                synchronized(this.bitmapCache) {
                    Enumeration keys = this.bitmapCache.keys();

                    while(keys.hasMoreElements()) {
                        int page = ((Integer)keys.nextElement()).intValue();
                        if(page >= firstPage && page <= lastPage) {
                            continue;
                        }

                        Bitmap bitmap = (Bitmap)this.bitmapCache.get(page);
                        if(bitmap != null) {
                            bitmap.recycle();
                        }

                        this.bitmapCache.remove(Integer.valueOf(page));
                    }
                }

                this.pageIndices = new int[count];

                for(int index = 0; index < count; ++index) {
                    this.pageIndices[index] = firstPage + index;
                }
            }
        }

        // The re-post happens after both monitors are released, so the render thread can take them
        // while it handles the request.
        if(changed) {
            this.notifyStateChanged();
        }

    }

    /**
     * Replaces the listener without taking the snapshot that setListener takes.
     */
    public final void setCancelListener(PdfRenderListener newListener) {
        this.listener = newListener;
    }

    @Override
    public final boolean pdfCancelled() {
        boolean cancelled = false;
        // A thread that is not a worker and not the loadPageText thread asks the listener, and
        // answers false when there is none.
        Thread current = Thread.currentThread();
        if(current == this.renderThread) {
            cancelled = this.renderCancelled;
        } else if(current == this.blockThread) {
            cancelled = this.blockCancelled;
        } else if(current == this.textThread) {
            cancelled = this.textCancelled;
        } else if(current == this.renderingThread) {
            if(this.nestedListener != null) {
                cancelled = this.nestedListener.pdfCancelled();
            }
        } else if(this.listener != null) {
            cancelled = this.listener.pdfCancelled();
        }

        return cancelled;
    }

    public final boolean hitTestPoint(Point point, boolean nearest, int page) {
        PageLayout layout = null;
        if(this.pageTable != null) {
            layout = this.pageTable.getLayout(page);
        }

        return layout != null?layout.contains(point, nearest):false;
    }

    public final PointF deviceToPoint(float x, float y, int page) {
        float[] matrix = this.getInverseMatrix(page);
        float pointX = matrix[0] * x + matrix[2] * y + matrix[4];
        float pointY = matrix[1] * x + matrix[3] * y + matrix[5];
        return new PointF(pointX, pointY);
    }

    public final NamedObject findNamedDestination(String name) {
        return this.document.catalog.findByName(name);
    }

    /**
     * Takes page coordinates in hundredths of a point: 7200 becomes 72.0 before the matrix is
     * applied. The result is rounded to the nearest pixel.
     */
    public final PdfPoint pointToDevice(int x, int y, int page) {
        float[] matrix = this.pageTable.getMatrix(page);
        float pointX = (float)x / 100.0F;
        float pointY = (float)y / 100.0F;
        int deviceX = (int)(matrix[0] * pointX + matrix[2] * pointY + matrix[4] + 0.5F);
        int deviceY = (int)(matrix[1] * pointX + matrix[3] * pointY + matrix[5] + 0.5F);
        return new PdfPoint(deviceX, deviceY);
    }

    @Override
    public final void close() {
        // The workers are stopped and joined before anything is released, so none of them touches
        // caches that are freed below. An interrupted join still drops the thread reference.
        if(this.renderThread != null) {
            this.postRenderRequest(1, 0, 0, 0, 0, 0, 0, 0, false, false);

            try {
                this.renderThread.join();
            } catch (InterruptedException e) {
            }

            this.renderThread = null;
        }

        if(this.blockThread != null) {
            this.postBlockRequest(1, 0, 0, 0, 0, 0, 0, 0, false);

            try {
                this.blockThread.join();
            } catch (InterruptedException e) {
            }

            this.blockThread = null;
        }

        if(this.textThread != null) {
            this.postTextRequest(1, 0, false);
            // A text worker that is waiting returns as soon as it sees the stop. One busy on a
            // page is given at most 1500 ms, and the reference is dropped either way.
            if(this.textThread.getState() != Thread.State.RUNNABLE) {
                try {
                    this.textThread.join();
                } catch (InterruptedException e) {
                }
            } else {
                try {
                    this.textThread.join(1500L);
                } catch (InterruptedException e) {
                }
            }

            this.textThread = null;
        }

        super.close();
        if(this.pageViews != null) {
            this.invalidatePageViews();
            this.pageViews.clear();
            this.pageViews = null;
        }

        // Walks the cache's current page range and releases each entry that exists.
        if(this.pageTable != null) {
            PageCache cache = this.pageTable;
            for(int page = cache.firstPage; page <= cache.lastPage; ++page) {
                if(cache.getEntry(page) != null) {
                    cache.release(page);
                }
            }
        }

        if(this.renderCache != null) {
            this.renderCache.release();
        }


        if(this.renderState != null) {
            this.renderState.dispose();
            this.renderState = null;
        }

        this.renderCache = null;
        this.renderOptions = null;
        this.pageTable = null;
        this.pendingRender = null;
        this.textRequest = null;
        this.renderRequest = null;
        this.tileBuffer = null;
    }

    /**
     * Returns a page's scaled bitmap from bitmapCache. When none is there, it scales the page
     * table's stored bitmap to targetSize and caches the result. It returns null when neither
     * exists or the source has been recycled.
     */
    public final Bitmap getBitmap(int page) {
        Bitmap bitmap = null;
        if(this.bitmapCache != null) {
            synchronized(this.bitmapCache) {
                bitmap = (Bitmap)this.bitmapCache.get(page);
                if(bitmap == null && this.pageTable != null) {
                    ImageResult request = this.pageTable.getBitmap(page);
                    if(request != null) {
                        Bitmap source = request.bitmap;
                        if(source != null) {
                            // The source bitmap is locked while its recycled state is checked and
                            // it is copied, so it is not scaled after being recycled.
                            synchronized(source) {
                                if(!source.isRecycled()) {
                                    // scaledSize gives the width at index 1 and the height at
                                    // index 2.
                                    int[] size = TileBitmap.scaledSize(this.pageTable.getWidth(page), this.pageTable.getHeight(page), this.targetSize);
                                    bitmap = Bitmap.createScaledBitmap(source, size[1], size[2], true);
                                    this.putCachedBitmap(page, bitmap);
                                }
                            }
                        }
                    }
                }
            }
        }

        return bitmap;
    }

    /**
     * Reads entry "/key" of the document's Info dictionary. A string is decoded to Java text; a
     * value still an IndirectRef after resolving is returned as it is; anything else, or a missing
     * Info dictionary, gives null. A missing document throws.
     */
    public final Object getStringProperty(String key) {
        if(this.document == null) {
            throw new NullPointerException();
        } else {
            Object info = this.document.getInfo();
            Object value;
            if(!(info instanceof PDFDict)) {
                value = null;
            } else {
                value = ((PDFDict)info).getResolved("/" + key);
                if(value instanceof PDFString) {
                    String raw = ((PDFString)value).value;
                    StringBuffer buffer = new StringBuffer();
                    if(raw.startsWith("\u00fe\u00ff")) {
                        // UTF-16BE text after the byte order mark
                        for(int index = 2; index < raw.length() - 1; index += 2) {
                            // Each pair of bytes becomes one char, high byte first. The loop stops
                            // at length − 1, so a trailing odd byte is dropped.
                            int high = raw.charAt(index) & 255;
                            int low = raw.charAt(index + 1) & 255;
                            buffer.append((char)(high << 8 | low));
                        }
                    } else {
                        // Each byte is mapped through the 256-entry PDFDocEncoding table.
                        for(int index = 0; index < raw.length(); ++index) {
                            buffer.append(PDFDocEncoding.table[raw.charAt(index) & 255]);
                        }
                    }

                    value = buffer.toString();
                } else if(!(value instanceof IndirectRef)) {
                    value = null;
                }
            }

            return value;
        }
    }

    public final void updateBlock(int page, int x, int y) {
        PageLayout layout = this.pageTable.getLayout(page);
        if(layout != null) {
            layout.update(page, x, y);
        }

    }

    /**
     * Acts only on a real change. It drops every scaled bitmap and re-posts the render request so
     * they are drawn again at the new size.
     */
    public final void setTargetSize(int size) {
        if(this.targetSize != size) {
            this.targetSize = size;
            this.recycleBitmaps();
            this.notifyStateChanged();
        }

    }

    /**
     * Switches the open document to another copy of its file. The new file is opened first, so a
     * path that fails to open leaves the old file in use. Any exception is swallowed.
     */
    public final void setFile(String file) {
        PdfDocument2 current = this.document;

        try {

            RandomAccessFile newFile = new RandomAccessFile(file, "r");
            current.file.close();
            current.file = newFile;
            current.filePath = file;
            current.input = new RandomAccessStream(current.file, 0, false, (int)current.file.length(), null);
            current.objects.source = current.input;

            // Cached objects holding a PdfInput are evicted, because they read from the old
            // stream.
            Iterator entries = current.objects.objectCache.entrySet().iterator();

            while(entries.hasNext()) {
                Map.Entry entry = (Map.Entry)entries.next();
                Object cached = ((WeakReference)entry.getValue()).get();
                if(cached != null && cached instanceof PdfInput) {
                    entries.remove();
                }

            }
        } catch (Exception e) {
        }

    }

    /**
     * Sets the same priority on all three workers. It returns the render thread's previous
     * priority, or 5 when there is no render thread.
     */
    public final int setPriority(int priority) {
        int oldPriority = 5;
        if(this.renderThread != null) {
            oldPriority = this.renderThread.getPriority();
            this.renderThread.setPriority(priority);
        }

        if(this.textThread != null) {
            this.textThread.setPriority(priority);
        }

        if(this.blockThread != null) {
            this.blockThread.setPriority(priority);
        }

        return oldPriority;
    }

    public final PageView getPageView(int page) {
        WeakReference pageView = (WeakReference)this.pageViews.get(page);
        return pageView != null ? (PageView)pageView.get() : null;
    }

    public final boolean isCurrentPage(int pageIndex) {
        return pageIndex == this.visiblePage;
    }

    public final boolean isPageRendered(int pageIndex) {
        return this.pageTable.isRasterized(pageIndex);
    }

    /**
     * The page is recorded only when it is above 0, lies in pageIndices and is not listed yet. The
     * render thread is cancelled either way, so it drops the page in progress.
     */
    public final void markIgnoredPage(int pageIndex) {
        if(pageIndex > 0 && Arrays.binarySearch(this.pageIndices, pageIndex) >= 0 && !this.ignoredPages.contains(pageIndex)) {
            this.ignoredPages.add(Integer.valueOf(pageIndex));
        }

        this.renderCancelled = true;
    }

    /** The fonts of form text at a size and mode (acroform.PdfFont), shared by their key. */
    private final Hashtable<Integer, RenderedFont> fontCache = new Hashtable<Integer, RenderedFont>();

    public final RenderedFont getCached(int hash) {
        return fontCache.get(hash);
    }

    public final void put(int hash, RenderedFont font) {
        fontCache.put(hash, font);
    }

    /**
     * Prefers the page table's stored bitmap when it was drawn with the current options. Next it
     * tries tileBuffer, when that holds this page as the visible one with the same options.
     * Otherwise it returns null.
     */
    public final Bitmap getCachedBitmap(int pageIndex) {
        if(this.pageTable != null) {
            ImageResult request = this.pageTable.getBitmap(pageIndex);
            if(request != null && !this.renderOptions.equals(request.options)) {
                request = null;
            }

            if(request != null) {
                Bitmap bitmap = request.bitmap;
                if(bitmap != null) {
                    return bitmap;
                }
            }

            TileBitmap tile;
            // The tile buffer is handed out only after more than three such matches have been
            // counted.
            if(this.visiblePage == pageIndex && this.tileBuffer.page == pageIndex && this.renderOptions.equals(this.tileBuffer.options)) {
                ++this.tileHits;
                if(this.tileHits > 3) {
                    tile = this.tileBuffer;
                } else {
                    tile = null;
                }
            } else {
                tile = null;
            }

            if(tile != null) {
                return tile.getBitmap();
            }
        }

        return null;
    }

    /**
     * Takes a fresh snapshot while keeping the same listener; savedListener then holds the current
     * listener too.
     */
    public final void refreshListener() {
        this.setListener(this.listener);
    }

    /**
     * Re-posts the snapshots in the order render, block, text, with the usual cancel rules, and
     * clears each snapshot. A second call only resets the listener.
     */
    public final void restoreRequests() {
        this.listener = this.savedListener;
        if(this.savedPendingRender != null) {
            this.postRenderRequest(this.savedPendingRender.type, this.savedPendingRender.page, this.savedPendingRender.resX, this.savedPendingRender.resY, this.savedPendingRender.viewWidth, this.savedPendingRender.viewHeight, this.savedPendingRender.zoomX, this.savedPendingRender.zoomY, this.savedPendingRender.refresh, this.savedPendingRender.withText);
            this.savedPendingRender = null;
        }

        if(this.savedRenderRequest != null) {
            this.postBlockRequest(this.savedRenderRequest.type, this.savedRenderRequest.page, this.savedRenderRequest.resX, this.savedRenderRequest.resY, this.savedRenderRequest.viewWidth, this.savedRenderRequest.viewHeight, this.savedRenderRequest.zoomX, this.savedRenderRequest.zoomY, this.savedRenderRequest.refresh);
            this.savedRenderRequest = null;
        }

        if(this.savedTextRequest != null) {
            this.postTextRequest(this.savedTextRequest.type, this.savedTextRequest.page, this.savedTextRequest.refresh);
            this.savedTextRequest = null;
        }

    }

    /**
     * While the visible page is being rendered, this asks the cache to free toward 0 and always
     * answers true. Otherwise it frees toward memoryBudget − required − 500000 and answers false
     * if usage is still above that. For example, a budget of 8000000 and 1000000 required give a
     * limit of 6500000.
     */
    final boolean hasMemoryFor(int required) {
        boolean available = true;
        if(this.renderingPage == this.visiblePage) {
            this.pageTable.freeMemory(this.visiblePage, 0);
        } else {
            this.pageTable.freeMemory(this.visiblePage, this.memoryBudget - required - 500000);
            if(this.pageTable.getMemoryUsage() > this.memoryBudget - required - 500000) {
                available = false;
            }
        }

        return available;
    }

    public final PdfObject getPage(int page) {
        return this.document.catalog.getPage(page);
    }

    public final Vector getPageViews() {
        Vector views = new Vector();
        Enumeration references = this.pageViews.elements();

        while(references.hasMoreElements()) {
            WeakReference reference = (WeakReference)references.nextElement();
            PageView pageView = (PageView)reference.get();
            if(pageView != null) {
                views.add(pageView);
            }
        }

        return views;
    }

    public final CacheManager getCacheManager() {
        return this.renderCache;
    }

    /**
     * While a page is being rendered and the cache holds no items for it yet, the in-progress
     * items in renderState are returned.
     */
    public final Vector getPageVector(int page) {
        Vector items = this.pageTable.getItems(page);
        if(items == null && page == this.renderingPage) {
            items = this.renderState.getItems();
        }
        return items;
    }

    public final FontTable getFontTable() {
        return this.fontMap;
    }

    /**
     * Requires the page to have a cache entry. A page counts as dirty when it is modified and the
     * cache manager has not marked it saved.
     */
    public final boolean isPageDirty(int page) {
        PageEntry entry = this.pageTable.getEntry(page);
        return entry.modified && !this.renderCache.isSaved(page);
    }

    /**
     * The view's layout changed (its document size, its scale in percent, the screen, page mode):
     * the block and text workers lay the pages out at the new scale.
     */
    public final void updateLayout(int page, int docWidth, int docHeight, int scaleX, int scaleY,
                                   int screenWidth, int screenHeight, boolean pageMode) {
        // Only the scale, as zoomX and zoomY, and the page are kept; the other arguments are not
        // stored here.
        this.zoomX = scaleX;
        this.zoomY = scaleY;
        this.visiblePage = page;
    }

    /** Whether a zoom animates (RenderView's zoom steps over 375 ms) or jumps at once. */
    public boolean animateZoom = true;
    private int renderMode;

    /** Sets how pages are drawn (1 while a zoom animates) and gives the mode that was set. */
    public final int setRenderMode(int mode) {
        int old = this.renderMode;
        this.renderMode = mode;
        return old;
    }

    /** Pages are drawn by the render thread into bitmaps that the view's renderer shows, never straight onto the view. */
    public final boolean drawsDirectly() {
        return false;
    }

    /** A page that was read and holds nothing to draw. */
    public final boolean isBlankPage(int page) {
        Vector items = this.pageTable != null ? this.pageTable.getItems(page) : null;
        return items != null && items.isEmpty();
    }

    public final int getPageCount() {
        return this.pageCount;
    }

    /**
     * Checks the page number against the entry array before indexing it, and requires the entry to
     * hold items.
     */
    public final boolean hasPage(int page) {
        PageCache cache = this.pageTable;
        return page > 0 && page < cache.entries.length && cache.entries[page] != null && cache.getItems(page) != null;
    }

    /**
     * Answers the page the render thread is working on (0 between pages), not visiblePage.
     */
    public final int getVisiblePage() {
        return this.renderingPage;
    }

    public final boolean isPageLoaded(int page) {
        return this.pageTable.isComplete(page);
    }

    /**
     * With no view mode, or with preview enabled, this answers renderAll; otherwise false.
     */
    public final boolean isRotated() {
        ViewMode mode = getViewMode();
        return mode == null?this.renderAll:(mode.isPreviewEnabled()?this.renderAll:false);
    }

    /**
     * True once any matrix entry is non-zero, which marks a page whose matrix has been set.
     */
    public final boolean isTransformed(int page) {
        float[] matrix = this.pageTable.getMatrix(page);
        return matrix[0] != 0.0F || matrix[1] != 0.0F || matrix[2] != 0.0F || matrix[3] != 0.0F || matrix[4] != 0.0F || matrix[5] != 0.0F;
    }

    /**
     * Returns bitmapByteLimit, the byte size used for whole-page bitmaps.
     */
    public final int getMemoryBudget() {
        return this.bitmapByteLimit;
    }

    public final String getPageText(int page) {
        String text = null;
        if(this.pageTable != null) {
            PageLayout layout = this.pageTable.getLayout(page);
            if(layout != null) {
                text = layout.getText();
            }
        }

        return text;
    }

    public final int getTileByteLimit() {
        return this.tileByteLimit;
    }

    public final Vector getPageBlocks(int page) {
        PageLayout layout = this.pageTable.getLayout(page);
        return layout != null?layout.getBlocks():null;
    }

    public final TileBitmap getTileBuffer() {
        return this.tileBuffer;
    }

    public final Vector getPageImages(int page) {
        PageLayout layout = this.pageTable.getLayout(page);
        return layout != null?layout.getImages():null;
    }

    public final PageAnnotation getRenderOptions() {
        return this.renderOptions;
    }

    /**
     * Empties the page's image list in place, so holders of that Vector see it empty too.
     */
    public final void clearPageItems(int page) {
        this.pageTable.getImages(page).removeAllElements();
    }

    public final RenderState getRenderState() {
        return this.renderState;
    }

    /**
     * Builds and caches the full layout (text, paths and images) of a page whose items are already
     * cached. It returns true when a layout was already there or one was stored without
     * renderCancelled set, and false when there are no items or the render was cancelled.
     */
    public final boolean loadPage(int page) {
        Vector items = this.pageTable.getItems(page);
        if(items != null) {
            int width = this.pageTable.getWidth(page) / 100;
            int height = this.pageTable.getHeight(page) / 100;
            if(this.pageTable.getLayout(page) != null) {
                return true;
            }

            PageLayout layout = this.buildPageBlocks(items, width, height, false);
            if(!this.renderCancelled) {
                this.pageTable.getEntry(page).layout = layout;
                return true;
            }
        }

        return false;
    }

    /**
     * Evicts cached objects that hold a PdfInput and clears the cross-reference table's page
     * cache, if it has one.
     */
    public final void clearCachedPages() {
        Iterator entries = this.document.objects.objectCache.entrySet().iterator();

        while(entries.hasNext()) {
            Map.Entry entry = (Map.Entry)entries.next();
            Object cached = ((WeakReference)entry.getValue()).get();
            if(cached != null && cached instanceof PdfInput) {
                entries.remove();
            }
        }

        XRefTable xref = this.document.objects;
        if(xref.pageCache != null) {
            xref.pageCache.clear();
        }

    }

    public final void setPageMode(int mode) {
        this.pageTable.pageMode = mode;
    }

    public final Vector getOutlines() {
        return this.document != null && this.document.outline != null?this.document.outline.entries:null;
    }

    /**
     * Builds a PageInfo from the visible page's attributes together with the catalog's defaults.
     */
    public final PageInfo getDocumentInfo() {
        PdfDocument2 file = this.document;
        PdfObject page = file.catalog.getPage(this.visiblePage);
        Catalog catalog = file.catalog;
        PageInfo info = new PageInfo(page.getAttributes(), catalog.defaults);
        return info;
    }

    /**
     * Inverts the 2×3 affine matrix. For example, [2, 0, 0, −2, 0, 1000] has determinant −4 and
     * gives [0.5, 0, 0, −0.5, 0, 500]. A zero determinant, as with an all-zero matrix, yields
     * infinite or NaN entries.
     */
    private float[] getInverseMatrix(int page) {
        float[] matrix = this.pageTable.getMatrix(page);
        float scale = 1.0F / (matrix[0] * matrix[3] - matrix[1] * matrix[2]);
        float[] inverse = new float[6];
        inverse[0] = matrix[3] * scale;
        inverse[1] = -matrix[1] * scale;
        inverse[2] = -matrix[2] * scale;
        inverse[3] = matrix[0] * scale;
        inverse[4] = (matrix[2] * matrix[5] - matrix[3] * matrix[4]) * scale;
        inverse[5] = (matrix[1] * matrix[4] - matrix[0] * matrix[5]) * scale;
        return inverse;
    }
}
