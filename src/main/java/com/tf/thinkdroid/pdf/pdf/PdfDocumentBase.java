/*
 * Answers page and document questions for a facade over an opened PdfDocument2, which subclasses
 * store in document and close() clears. Page queries go through getPageObject, which loads the
 * page object from the catalog and turns a missing document or page into BadPageNumException;
 * getObject maps that exception to null. Information lookups read the /Info dictionary and decode
 * its text with PDFDocEncoding, and getInfoDate parses that text into a calendar. The view mode is
 * held per instance, but it falls back to the shared ViewMode.current and setting it writes
 * through to that value.
 */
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
        // A null mode makes this facade follow whatever mode was last set through any facade's
        // setViewMode.
        return this.viewMode != null ? this.viewMode : ViewMode.current;
    }

    public final void setViewMode(ViewMode viewMode) {
        this.viewMode = viewMode;
        // The shared default is updated too, so facades without a mode of their own switch along
        // with this one.
        ViewMode.current = viewMode;
    }

    final PdfObject getPageObject(int page) throws BadPageNumException {
        PdfObject object = this.document != null ? this.document.catalog.getPage(page) : null;
        if (object == null) {
            throw new BadPageNumException();
        }
        // Page objects can exist before they are loaded, and loading here fills pageInfo and the
        // rotation before callers read them.
        object.ensureLoaded();
        return object;
    }

    /** The page object, or null for a page that the document does not have. */
    public final PdfObject getObject(int page) {
        try {
            return getPageObject(page);
        } catch (BadPageNumException e) {
            return null;
        }
    }

    /** The width of the page's visible box in hundredths of a point, before rotation. */
    public final int getPageWidth(int page) throws BadPageNumException {
        PageBox box = getPageObject(page).pageInfo.box;
        // Edges are ints in hundredths of a point, so a box from 0 to 61200 gives 61200, that is
        // 612 points.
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

    /** Whether the file lets annotations be added and changed (permission bit 6, 32). */
    public final boolean allowsComments() {
        return this.document != null && (this.document.objects.permissions & 32) != 0;
    }

    /** Whether the file lets its text be copied (permission bit 5, 16). */
    public final boolean allowsCopy() {
        return this.document != null && (this.document.objects.permissions & 16) != 0;
    }

    public final boolean isEncrypted() {
        return this.document != null && this.document.objects.encrypted;
    }

    public final boolean isPageValid(int page) {
        // Pages are numbered from 1, so valid numbers run from 1 to the page tree's size
        // inclusive.
        return this.document != null && page >= 1 && page <= this.document.pageTree.size();
    }

    /** A text entry of the document information (Title, Author, Subject, Keywords ...); null when absent. */
    public final String getInfo(String key) {
        Object info = this.document != null ? this.document.getInfo() : null;
        Object value = info instanceof PDFDict ? ((PDFDict) info).getResolved("/" + key) : null;
        return value instanceof PDFString ? PDFDocEncoding.decode(((PDFString) value).value) : null;
    }

    /** An entry of the document information as its text, or the reference that it stands under; null when absent. */
    public final Object getInfoValue(String key) {
        Object info = this.document != null ? this.document.getInfo() : null;
        Object value = info instanceof PDFDict ? ((PDFDict) info).get("/" + key) : null;
        // A value stored as a reference comes back as the IndirectRef itself, unresolved; anything
        // else goes through getInfo, so values that are not strings give null.
        return value instanceof IndirectRef ? value : getInfo(key);
    }

    /** A date entry of the document information (D:YYYYMMDDHHmmSS, the later fields optional); null when absent or unreadable. */
    public final java.util.GregorianCalendar getInfoDate(String key) {
        String text = getInfo(key);
        if (text == null) {
            return null;
        }
        // Fields are read in order, each with its fixed width, and reading stops at the first
        // field that the remaining digits cannot fill; eight digits give year, month and day and
        // leave the time at midnight.
        String digits = text.startsWith("D:") ? text.substring(2) : text;
        // Defaults of day 1 and time 0 make missing trailing fields give the start of the period.
        int[] fields = { 0, 1, 1, 0, 0, 0 };
        int[] widths = { 4, 2, 2, 2, 2, 2 };
        int pos = 0;
        for (int i = 0; i < fields.length && pos + widths[i] <= digits.length(); i++) {
            try {
                fields[i] = Integer.parseInt(digits.substring(pos, pos + widths[i]));
            } catch (NumberFormatException e) {
                // A year that is not numeric makes the whole date unreadable; a bad later field
                // keeps the fields parsed before it.
                return i == 0 ? null : new java.util.GregorianCalendar(fields[0], fields[1] - 1, fields[2], fields[3], fields[4], fields[5]);
            }
            pos += widths[i];
        }
        // pos stays 0 only when fewer than four characters follow the prefix, so no year was read;
        // the month is lowered by 1 because GregorianCalendar counts months from 0.
        return pos == 0 ? null : new java.util.GregorianCalendar(fields[0], fields[1] - 1, fields[2], fields[3], fields[4], fields[5]);
    }

    /** Closes the file; the facade is not used afterwards. */
    public void close() {
        if (this.document != null) {
            this.document.close();
            // With document cleared, every query above reports a closed file (false, null or
            // BadPageNumException), and a second close does nothing.
            this.document = null;
        }
    }
}
