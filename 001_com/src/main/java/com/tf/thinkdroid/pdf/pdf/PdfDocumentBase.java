package com.tf.thinkdroid.pdf.pdf;

/**
 * What every document facade holds: the opened file and its view mode, and the page geometry that
 * the file's page tree gives. PdfDocumentRenderer adds the workers and caches.
 */
public abstract class PdfDocumentBase {
    PdfDocument2 document;
    private ViewMode viewMode;

    protected PdfDocumentBase(ViewMode viewMode) {
        this.viewMode = viewMode;
    }

    public final ViewMode getViewMode() {
        return this.viewMode != null ? this.viewMode : ViewMode.current;
    }

    public final void setViewMode(ViewMode viewMode) {
        this.viewMode = viewMode;
        ViewMode.current = viewMode;
    }

    final PdfObject getPageObject(int page) throws BadPageNumException {
        PdfObject object = this.document != null ? this.document.catalog.getPage(page) : null;
        if (object == null) {
            throw new BadPageNumException();
        }
        object.ensureLoaded();
        return object;
    }

    /** The width of the page's visible box in hundredths of a point, before rotation. */
    public final int getPageWidth(int page) throws BadPageNumException {
        PageBox box = getPageObject(page).pageInfo.box;
        return box.right - box.left;
    }

    public final int getPageHeight(int page) throws BadPageNumException {
        PageBox box = getPageObject(page).pageInfo.box;
        return box.top - box.bottom;
    }

    /** 0, 90, 180 or 270. */
    public final int getPageRotation(int page) throws BadPageNumException {
        return getPageObject(page).getRotation();
    }

    /** Closes the file; the facade is not used afterwards. */
    public void close() {
        if (this.document != null) {
            this.document.close();
            this.document = null;
        }
    }
}
