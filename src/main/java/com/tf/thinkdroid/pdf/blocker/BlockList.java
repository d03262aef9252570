/*
 * Looks up page layouts through the document renderer and holds none itself. Each getBlocker call
 * asks the renderer again, so a page's layout shows up once the renderer has it. findPage is
 * public mutable state shared with its users.
 */
package com.tf.thinkdroid.pdf.blocker;

import com.tf.thinkdroid.pdf.pdf.PdfDocumentRenderer;

/**
 * A document's text layer: each page's text layout, as the facade's text thread builds it from
 * the page's drawn text, and the page that a search is on.
 */
public final class BlockList {
    private final PdfDocumentRenderer document;
    /** The page the viewer's find is searching. */
    public int findPage;

    public BlockList(PdfDocumentRenderer document) {
        this.document = document;
    }

    /** The page's layout, or null while its text is not laid out. */
    public PageLayout getBlocker(int page) {
        return document.getLayout(page);
    }
}
