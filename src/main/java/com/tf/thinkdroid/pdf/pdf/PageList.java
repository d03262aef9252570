/*
 * Walks the page tree depth-first from its root, collecting leaf dictionaries as pages numbered
 * from 1 in document order. Each /Kids node passes down a copy of the inherited attributes, with
 * its own /Resources, /MediaBox, /CropBox and /Rotate laid over them.
 */
package com.tf.thinkdroid.pdf.pdf;

import java.util.Vector;

/**
 * The pages of the page tree in their order, each with the attributes it inherits.
 */
final class PageList {
	private static final String[] INHERITED = { "/Resources", "/MediaBox", "/CropBox", "/Rotate" };
	final Vector<PdfObject> pages = new Vector<PdfObject>();
	private final XRefTable xref;

	PageList(Object root, XRefTable xref) {
		this.xref = xref;
		add(root, new PDFDict(xref), 0);
	}

	private void add(Object node, PDFDict inherited, int depth) {
		IndirectRef ref = node instanceof IndirectRef ? (IndirectRef) node : null;
		Object obj = ref != null ? xref.getObject(ref) : node;
		// Non-dictionaries are skipped, and nesting beyond 64 levels stops the walk, which also
		// ends any cycle in the tree.
		if (!(obj instanceof PDFDict) || depth > 64) {
			return;
		}
		PDFDict dict = (PDFDict) obj;
		Object kids = dict.getResolved("/Kids");
		if (kids instanceof PDFArray) {
			PDFDict attrs = new PDFDict(xref);
			attrs.putAll(inherited);
			for (String key : INHERITED) {
				Object v = dict.get(key);
				if (v != null) {
					attrs.put(key, v);
				}
			}
			PDFArray a = (PDFArray) kids;
			for (int i = 0; i < a.size(); i++) {
				add(a.getRaw(i), attrs, depth + 1);
			}
		} else {
			// A node without a /Kids array is a leaf; its number is the count so far plus one.
			pages.addElement(new PdfObject(xref, dict, ref, inherited, pages.size() + 1));
		}
	}

	int size() {
		return pages.size();
	}

	/** The page of the given number, from 1; null outside the document. */
	PdfObject getPage(int pageNum) {
		return pageNum >= 1 && pageNum <= pages.size() ? pages.elementAt(pageNum - 1) : null;
	}
}
