/*
 * Tracks, per renderer, which page numbers are loaded and which of those have been saved since
 * loading. The enabled and local-cache switches are static, so one setting covers every document.
 * The per-document sets are guarded by the instance lock.
 */
package com.tf.thinkdroid.pdf.cpdf;

import com.tf.thinkdroid.pdf.pdf.PdfDocumentRenderer;

import java.util.HashSet;

/**
 * Which pages of a document have been loaded into the renderer's cache, and which of them have
 * been saved since they were changed. With the local cache on, loaded pages share the document's
 * font table.
 */
public final class CacheManager {
    private static boolean enabled;
    private static boolean localCache;

    private final PdfDocumentRenderer owner;
    private final HashSet<Integer> loaded = new HashSet<Integer>();
    private final HashSet<Integer> saved = new HashSet<Integer>();
    private FontTable fonts;

    public CacheManager(PdfDocumentRenderer owner) {
        this.owner = owner;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void setUseLocalCache(boolean on) {
        localCache = on;
    }

    public static boolean usesFontTable() {
        return localCache;
    }

    /**
     * Loading a page again drops its saved mark, so it counts as unsaved until the next markSaved;
     * a null table leaves the earlier one in place.
     */
    public synchronized void loadPage(int page, FontTable fonts) {
        loaded.add(page);
        saved.remove(page);
        if (fonts != null) {
            this.fonts = fonts;
        }
    }

    public synchronized boolean isLoaded(int page) {
        return loaded.contains(page);
    }

    /** The document was written: every loaded page stands saved. */
    public synchronized void markSaved() {
        saved.addAll(loaded);
    }

    public synchronized boolean isSaved(int page) {
        return saved.contains(page);
    }

    /**
     * Forgets every page and the font table; the static switches keep their values.
     */
    public synchronized void release() {
        loaded.clear();
        saved.clear();
        fonts = null;
    }
}
