/*
 * Builds the top-level outline list from the /First chain of the catalog's /Outlines dictionary;
 * any other /Outlines value gives an empty list.
 */
package com.tf.thinkdroid.pdf.pdf;

import java.util.Vector;

/**
 * The document outline: entries holds its top-level items (empty when the document has none).
 */
final class OutlineTree {
	final Vector<OutlineItem> entries;

	OutlineTree(Catalog catalog) {
		Object outlines = catalog.dict.getResolved("/Outlines");
		if (outlines instanceof PDFDict) {
			entries = OutlineItem.readSiblings(((PDFDict) outlines).get("/First"), catalog.objects);
		} else {
			entries = new Vector<OutlineItem>();
		}
	}
}
