/*
 * Resolves a go-to action's destination to a page number and a point on that page, and keeps them
 * for getPage and getLocation. A destination given by name is first replaced by the named
 * destination's own target. Only an array whose first item is a page reference or a 0-based page
 * index is accepted. computeScroll returns a copy of the point, or a default point before a
 * successful resolve.
 */
package com.tf.thinkdroid.pdf.app;

import com.tf.thinkdroid.pdf.pdf.GotoAction;
import com.tf.thinkdroid.pdf.pdf.IndirectRef;
import com.tf.thinkdroid.pdf.pdf.NamedObject;
import com.tf.thinkdroid.pdf.pdf.PDFArray;
import com.tf.thinkdroid.pdf.pdf.PdfDocumentRenderer;
import com.tf.thinkdroid.pdf.render.PdfPoint;

/**
 * Where a go-to action leads in this document: its page (1-based) and the point on it, in the
 * page's space in hundredths of a point (y up): the /XYZ left and top, or the page's top left
 * corner where the destination gives none.
 */
final class GotoDestination {
	private final GotoAction action;
	private final PdfDocumentRenderer document;
	private int page;
	private PdfPoint location;
	/** The point the view scrolls to, once computed. */
	PdfPoint scroll;

	GotoDestination(GotoAction action, PdfDocumentRenderer document) {
		this.action = action;
		this.document = document;
	}

	/** Finds the page and point of an explicit destination [page /XYZ left top zoom], or of the one the document names so. */
	boolean resolve() {
		// A page above 0 means an earlier call already succeeded, so that result is reused.
		if (page > 0) {
			return true;
		}
		Object given = action.dest;
		// a name or string is looked up among the document's named destinations
		NamedObject named = given instanceof String ? document.findNamedDestination((String) given) : null;
		if (named != null && named.destination instanceof GotoAction) {
			given = ((GotoAction) named.destination).dest;
		}
		if (!(given instanceof PDFArray)) {
			return false;
		}
		PDFArray dest = (PDFArray) given;
		if (dest.items.size() == 0) {
			return false;
		}
		Object target = dest.getRaw(0);
		if (target instanceof IndirectRef) {
			page = document.getPageNumber((IndirectRef) target);
		} else if (target instanceof Number) {
			// A plain number counts pages from 0, so 0 becomes page 1.
			page = ((Number) target).intValue() + 1;
		}
		if (page < 1 || page > document.getPageCount()) {
			// Reset so a later call tries again instead of treating the bad page as resolved.
			page = 0;
			return false;
		}
		int left = 0;
		int top;
		try {
			top = document.getPageHeight(page);
		} catch (Exception e) {
			top = 0;
		}
		if ("/XYZ".equals(dest.getResolved(1)) || "/FitH".equals(dest.getResolved(1)) || "/FitBH".equals(dest.getResolved(1))) {
			// /XYZ puts left at index 2 and top at index 3; /FitH and /FitBH give only top, at
			// index 2.
			int topIndex = "/XYZ".equals(dest.getResolved(1)) ? 3 : 2;
			if ("/XYZ".equals(dest.getResolved(1)) && dest.getResolved(2) instanceof Number) {
				// Points become hundredths: a left of 72.5 gives 7250. A missing or non-numeric
				// value keeps the default.
				left = Math.round(((Number) dest.getResolved(2)).floatValue() * 100);
			}
			if (dest.getResolved(topIndex) instanceof Number) {
				top = Math.round(((Number) dest.getResolved(topIndex)).floatValue() * 100);
			}
		}
		location = new PdfPoint(left, top);
		return true;
	}

	int getPage() {
		return page;
	}

	PdfPoint getLocation() {
		return location;
	}

	PdfPoint computeScroll() {
		return location != null ? new PdfPoint(location) : new PdfPoint();
	}
}
