/*
 * Reads a page's /Annots array once at construction, keeping every dictionary entry together with
 * the indirect reference it was reached through, or null when it was written inline. addField
 * walks an AcroForm field tree recursively and considers only leaf widgets. A widget is appended
 * only when no listed annotation has its object number and at least one listed annotation has a /P
 * equal to the widget's /P. An empty list therefore never gains fields, because there is no page
 * to compare against.
 */
package com.tf.thinkdroid.pdf.pdf;

import java.util.Vector;

/**
 * A page's annotations in /Annots order, one AnnotRef each (entries that are no dictionary are
 * skipped). addField brings in the widgets of an AcroForm field that the list lacks, when they
 * say (/P) that they sit on the same page as the listed annotations.
 */
public final class PdfAnnotList {
	final XRefTable resolver;
	final Catalog catalog;
	public final Vector<AnnotRef> annots = new Vector<AnnotRef>();

	PdfAnnotList(XRefTable resolver, Catalog catalog, PDFArray annotArray) {
		this.resolver = resolver;
		this.catalog = catalog;
		if (annotArray == null) {
			return;
		}
		for (int i = 0; i < annotArray.size(); i++) {
			Object raw = annotArray.getRaw(i);
			Object value = annotArray.getResolved(i);
			if (value instanceof PDFDict) {
				annots.addElement(new AnnotRef(resolver, (PDFDict) value,
						raw instanceof IndirectRef ? (IndirectRef) raw : null));
			}
		}
	}

	public AnnotRef get(int i) {
		return annots.elementAt(i);
	}

	/** Adds the field's widget (and its kids' widgets) missing from the list and on this page. */
	void addField(PDFDict field, IndirectRef ref, PDFDict parent, PDFDict catalogDict) {
		Object kids = field.getResolved("/Kids");
		if (kids instanceof PDFArray) {
			PDFArray a = (PDFArray) kids;
			for (int i = 0; i < a.size(); i++) {
				Object raw = a.getRaw(i);
				Object kid = a.getResolved(i);
				if (kid instanceof PDFDict) {
					// Kids written inline get object number -1, which the duplicate check below
					// skips, so such a widget is matched by page alone.
					addField((PDFDict) kid, raw instanceof IndirectRef ? (IndirectRef) raw : new IndirectRef(-1, -1), field, catalogDict);
				}
			}
			return;
		}
		if (!"/Widget".equals(field.getResolved("/Subtype")) || annots.isEmpty()) {
			return;
		}
		Object page = field.get("/P");
		boolean onPage = false;
		for (int i = 0; i < annots.size(); i++) {
			AnnotRef a = annots.elementAt(i);
			// The scan goes on after a page match, because a later entry may still show that the
			// widget is already listed.
			if (ref.objectNumber >= 0 && a.objectNumber == ref.objectNumber) {
				return;
			}
			if (page != null && page.equals(a.dict.get("/P"))) {
				onPage = true;
			}
		}
		if (onPage) {
			annots.addElement(new AnnotRef(resolver, field, ref));
		}
	}
}
