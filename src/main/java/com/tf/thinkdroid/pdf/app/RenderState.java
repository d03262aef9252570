/*
 * Gathers two things the viewer shares. The first is what the renderer reports about the last
 * drawn page (items, scale, size, mapping and links), set together by setPage and read through
 * getters. The second is the view's per-document settings and flags, held in public fields. The
 * first constructor starts from a document; the second starts from the screen's layout options
 * with no document, so isModified stays false until one is assigned.
 */
package com.tf.thinkdroid.pdf.app;

import android.net.Uri;

import com.tf.thinkdroid.pdf.render.PageRenderer;
import com.tf.thinkdroid.pdf.render.PdfPoint;

import java.io.File;

import com.tf.thinkdroid.pdf.pdf.PdfDocumentRenderer;

import java.util.Vector;

/**
 * The state of a rendered document: the document facade, and what the last page drawn for the
 * facade's cache left (its display items, size, scale, mapping and links).
 */
public final class RenderState {
    /**
     * Also holds the annotation store that isModified consults.
     */
    public PdfDocumentRenderer document;
    /** Told of the images that a page's rendering produces. */
    public PdfDocumentRenderer callback;

    /**
     * Raw vectors; their element types are decided by whoever calls setPage.
     */
    private Vector items;
    /**
     * Only stored here, and cleared by dispose.
     */
    private Vector pendingItems;
    private Vector links;
    private int scale;
    private int width;
    private int height;
    /**
     * The array is kept as given, not copied, so later changes by the caller show through.
     */
    private float[] matrix;

    public RenderState(PdfDocumentRenderer document) {
        this.document = document;
    }

    /** What a page's rendering left: its items (points, y down), size in hundredths of a point, mapping from page space and links. */
    public void setPage(Vector items, int scale, int width, int height, float[] matrix, Vector links) {
        // Replaces all six values at once; the getters then describe this page until the next
        // call.
        this.items = items;
        this.scale = scale;
        this.width = width;
        this.height = height;
        this.matrix = matrix;
        this.links = links;
    }

    public Vector getItems() {
        return items;
    }

    public void setItems(Vector items) {
        // Changes the items alone; size, scale, matrix and links keep the last page's values.
        this.items = items;
    }

    /** Items of a page still being drawn. */
    public void setPendingItems(Vector items) {
        this.pendingItems = items;
    }

    public int getScale() {
        return scale;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float[] getMatrix() {
        return matrix;
    }

    public Vector getLinks() {
        return links;
    }

    public void dispose() {
        // Drops the vectors and the callback but keeps document, scale, size and matrix, so the
        // number getters still answer after dispose.
        items = null;
        pendingItems = null;
        links = null;
        callback = null;
    }

    // What the viewer keeps of the document it shows (RenderView's viewState).

    /** A place in the document that the view goes to once its page is laid out. */
    static final class Location {
        /** 0 none; 1, 4, 7 a rectangle (IntRect), 3 a character range (Point2), 6 and 9 a point (PdfPoint), 2 "count:text". */
        int type;
        /**
         * Its class follows type: an IntRect, Point2, PdfPoint or String, as the type comment
         * lists.
         */
        Object target;
        int align;
        /** Not 0 while the location waits for its page. */
        int page;
        /** The page's kind: 2, 3 and 4 may be reflowed. */
        int pageType;

        void setLocation(int type, Object target, int align) {
            this.type = type;
            this.target = target;
            this.align = align;
            this.page = type;
        }

        void clear() {
            // Setting page back to 0 marks the location as no longer waiting.
            type = 0;
            target = null;
            align = 0;
            page = 0;
        }
    }

    public Uri uri;
    public String title;
    public String filePath;
    public String fileName;
    public String password;
    public File tempFile;
    public File file;
    public String sourceOverride;
    public int docType;
    public PageHandler pageHandler;
    public PageRenderer renderer;
    /**
     * One instance lasts for the state's lifetime; callers change it through setLocation and clear
     * rather than replacing it.
     */
    final Location location = new Location();
    public int currentPage;
    public int previousPage;
    public int zoom;
    public int reflowZoom;
    public int zoomMode;
    public int zoomLevel;
    /** The zoom menu's entries (ZoomChoiceListener): fit width (view mode 1), then 25, 50, 75 and 100 %. */
    public int[] zoomLevels = { 1, 2500, 5000, 7500, 10000 };
    /** The reflow's zoom menu, which hides the fit entry. */
    public int[] reflowZooms = { 2500, 5000, 7500, 10000 };
    /**
     * Holds the screen's layout code as passed to the second constructor.
     */
    public int layoutMode;
    public int scrollMode;
    public int colorMode;
    public int rotation;
    public int pageRotation;
    /**
     * Starts at a default point and is never null here.
     */
    public PdfPoint scrollPos = new PdfPoint();
    public boolean rightToLeft;
    public boolean fitWidthOnLoad;
    public boolean initialized;
    public boolean continuous;
    public boolean reflowMode;
    public boolean useLocalPdfCache;
    public boolean rotated;
    public boolean loading;
    public boolean opened;
    public boolean loadFailed;
    public boolean cancelLoad;
    public boolean retryPending;
    /**
     * These true defaults, from canModify through addToRecent, hold for both constructors, which
     * set none of them.
     */
    public boolean canModify = true;
    public boolean annotEditable = true;
    public boolean pageLoaded;
    public boolean pageRendered;
    public boolean pagesReady;
    public boolean textInitialized;
    public boolean layoutDirty;
    public boolean linksCalculated;
    public boolean linksSupported = true;
    public boolean ensureVisiblePending;
    public boolean updatePending;
    public boolean scrollChanged;
    public boolean zoomChanged;
    public boolean rotationChanged;
    public boolean hScrollbar;
    public boolean vScrollbar;
    public boolean scrollEnabled = true;
    public boolean zoomLocked;
    public boolean selectable = true;
    public boolean selectionActive;
    public boolean showAllContent;
    public boolean showAnnotations = true;
    public boolean showHandles = true;
    public boolean showProgress = true;
    public boolean showSpinner;
    public boolean showTextMenu = true;
    public boolean handlesEnabled = true;
    public boolean messagesEnabled = true;
    public boolean searchAllowed = true;
    public boolean ttsEnabled = true;
    public boolean useCustomProgress;
    public boolean pageCommentLocked;
    public boolean saveRecentEnabled = true;
    public boolean addToRecent = true;

    /** The view's state for a new document, with the screen's settings: its layout code first (RenderScreen's 131073, 65538 or 131074); the zoom starts at fit page (0). */
    public RenderState(int layoutMode, boolean rightToLeft, boolean fitWidthOnLoad, boolean initialized, boolean continuous,
            boolean textReflow, boolean useLocalPdfCache) {
        // Only the layout, direction, fit-width, initialized, continuous and cache flags are
        // stored; every other field keeps its declared default.
        this.layoutMode = layoutMode;
        this.rightToLeft = rightToLeft;
        this.fitWidthOnLoad = fitWidthOnLoad;
        this.initialized = initialized;
        this.continuous = continuous;
        // the screen's textreflow flag offers reflow (menu 4 enters it); the view opens in page layout
        this.useLocalPdfCache = useLocalPdfCache;
    }

    /** The document's changes are its annotations' and form fields': the annotation store's dirty flag. */
    public boolean isModified() {
        // False while no document or annotation store is set, so a state built by the second
        // constructor reports no changes.
        return document != null && document.annotationStore != null && document.annotationStore.isDirty();
    }
}
