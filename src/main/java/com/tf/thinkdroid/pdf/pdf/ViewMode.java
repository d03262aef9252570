/*
 * Holds two fixed flags, page-at-a-time layout and thumbnail drawing. The mode in force is shared
 * through the static current, so readers must allow for null there.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * How pages are laid out on screen: one page at a time or a continuous run, and whether page
 * previews (thumbnails) are drawn. The render thread reads the mode in force to decide which pages
 * around the visible one it keeps and lays out.
 */
public final class ViewMode {
    /** The mode in force, set by the view; null until a view sets one. */
    public static ViewMode current;

    /**
     * Both flags are final, so changing the mode means assigning a new object to current.
     */
    private final boolean singlePage;
    private final boolean previewEnabled;

    public ViewMode(boolean singlePage, boolean previewEnabled) {
        this.singlePage = singlePage;
        this.previewEnabled = previewEnabled;
    }

    public boolean isSinglePage() {
        return this.singlePage;
    }

    public boolean isPreviewEnabled() {
        return this.previewEnabled;
    }
}
