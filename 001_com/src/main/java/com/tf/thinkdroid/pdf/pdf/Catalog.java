package com.tf.thinkdroid.pdf.pdf;

/**
 * The document catalog: the root dictionary and its page tree.
 */
final class Catalog {
	final XRefTable objects;
	final PDFDict dict;
	final Object pages;
	PageList pageList;

	Catalog(XRefTable objects) {
		this.objects = objects;
		Object root = objects.getRoot();
		if (!(root instanceof PDFDict)) {
			throw new SyntaxException("Catalog object is wrong type");
		}
		dict = (PDFDict) root;
		pages = dict.get("/Pages");
		if (!(dict.getResolved("/Pages") instanceof PDFDict)) {
			throw new SyntaxException("Top-level pages object is wrong type");
		}
	}

	/** The page of the given number, from 1. */
	PdfObject getPage(int pageNum) {
		if (pageList == null) {
			pageList = new PageList(pages, objects);
		}
		return pageList.getPage(pageNum);
	}
}
