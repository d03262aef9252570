/*
 * Reads one outline entry from its dictionary and walks sibling chains through the cross-reference
 * table. Children are read lazily: loadChildren passes the /First reference kept at construction
 * to readSiblings.
 */
package com.tf.thinkdroid.pdf.pdf;

import java.util.Vector;

/**
 * An entry of the document outline (a bookmark): its title, its action, and its children, which
 * are read when first asked for (childrenRef is the reference of the first child, if any).
 */
public final class OutlineItem {
	public String title;
	public Destination action;
	public Object childrenRef;
	public Vector<OutlineItem> children;
	private final XRefTable xref;

	OutlineItem(PDFDict dict, XRefTable xref) {
		this.xref = xref;
		Object t = dict.getResolved("/Title");
		// A missing or non-string /Title gives an empty title rather than null.
		title = t instanceof PDFString ? PDFDocEncoding.decode(((PDFString) t).value) : "";
		try {
			Object dest = dict.getResolved("/Dest");
			// /Dest wins over /A; a malformed action is logged and leaves action null instead of
			// failing the whole outline.
			if (dest != null) {
				action = Destination.fromObject(dest);
			} else if (dict.getResolved("/A") != null) {
				action = Destination.fromAction(dict.getResolved("/A"), null);
			}
		} catch (SyntaxException e) {
			PdfLog.logError(-1, "Bad outline action: " + e.getMessage());
		}
		// Kept unresolved so that readSiblings can test it as an IndirectRef and track it against
		// loops.
		childrenRef = dict.get("/First");
	}

	/** Reads the children (once). */
	public void loadChildren() {
		if (children == null) {
			children = readSiblings(childrenRef, xref);
		}
	}

	/** The item at ref and the items after it (/Next), stopping at a loop. */
	static Vector<OutlineItem> readSiblings(Object ref, XRefTable xref) {
		Vector<OutlineItem> items = new Vector<OutlineItem>();
		java.util.HashSet<IndirectRef> seen = new java.util.HashSet<IndirectRef>();
		// The seen set ends the walk at a repeated reference, so a chain A, B, A yields just [A,
		// B]; a non-reference or non-dictionary also ends it.
		while (ref instanceof IndirectRef && seen.add((IndirectRef) ref)) {
			Object obj = xref.getObject((IndirectRef) ref);
			if (!(obj instanceof PDFDict)) {
				break;
			}
			items.addElement(new OutlineItem((PDFDict) obj, xref));
			ref = ((PDFDict) obj).get("/Next");
		}
		return items;
	}
}
