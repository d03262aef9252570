/*
 * Built from the cross-reference table's root. The constructor checks that the root and /Pages are
 * dictionaries, throwing SyntaxException otherwise, and reads the form fonts. The PageList is
 * built on first use by either indexOf or getPage and is then shared by both.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * The document catalog: the root dictionary and its page tree.
 */
final class Catalog {
	final XRefTable objects;
	final PDFDict dict;
	final Object pages;
	PageList pageList;
	/** The page tree's root, whose attributes pages inherit. */
	final PDFDict defaults;
	/** The interactive form's default fonts (/AcroForm /DR /Font); null when it names none. */
	final PDFDict fontResources;

	Catalog(XRefTable objects) {
		this.objects = objects;
		Object root = objects.getRoot();
		if (!(root instanceof PDFDict)) {
			throw new SyntaxException("Catalog object is wrong type");
		}
		dict = (PDFDict) root;
		// pages keeps the raw entry, possibly a reference, for PageList, while defaults keeps it
		// resolved.
		pages = dict.get("/Pages");
		if (!(dict.getResolved("/Pages") instanceof PDFDict)) {
			throw new SyntaxException("Top-level pages object is wrong type");
		}
		defaults = (PDFDict) dict.getResolved("/Pages");
		Object form = dict.getResolved("/AcroForm");
		Object dr = form instanceof PDFDict ? ((PDFDict) form).getResolved("/DR") : null;
		Object fonts = dr instanceof PDFDict ? ((PDFDict) dr).getResolved("/Font") : null;
		fontResources = fonts instanceof PDFDict ? (PDFDict) fonts : null;
	}

	/** The number (from 1) of the page that ref names; 0 when it names none. */
	int indexOf(IndirectRef ref) {
		if (pageList == null) {
			pageList = new PageList(pages, objects);
		}
		// A linear scan that matches object numbers only; generation numbers are not compared. A
		// null ref gives 0.
		for (int i = 0; ref != null && i < pageList.pages.size(); i++) {
			IndirectRef pageRef = pageList.pages.elementAt(i).pageRef;
			if (pageRef != null && pageRef.objectNumber == ref.objectNumber) {
				return i + 1;
			}
		}
		return 0;
	}

	/** The named destination of that name (/Dests, else the /Names /Dests name tree); null when there is none. */
	NamedObject findByName(String name) {
		Object dests = dict.getResolved("/Dests");
		// /Dests keys are names, so a leading slash is added; the name tree's keys are strings, so
		// the slash is removed. For example, "Chap1" is looked up as /Chap1 in /Dests and as
		// "Chap1" in the tree.
		Object value = dests instanceof PDFDict ? ((PDFDict) dests).getResolved(name.startsWith("/") ? name : "/" + name) : null;
		if (value == null) {
			Object names = dict.getResolved("/Names");
			Object tree = names instanceof PDFDict ? ((PDFDict) names).getResolved("/Dests") : null;
			value = lookupName(tree, name.startsWith("/") ? name.substring(1) : name, 0);
		}
		// A destination given as a dictionary holds its array in the /D entry.
		if (value instanceof PDFDict) {
			value = ((PDFDict) value).getResolved("/D");
		}
		return value != null ? new NamedObject(name, Destination.fromObject(value)) : null;
	}

	private Object lookupName(Object node, String name, int depth) {
		// The depth limit of 32 stops a looping or overly deep tree from recursing without end.
		if (!(node instanceof PDFDict) || depth > 32) {
			return null;
		}
		PDFDict d = (PDFDict) node;
		Object names = d.getResolved("/Names");
		if (names instanceof PDFArray) {
			PDFArray a = (PDFArray) names;
			// /Names holds key and value pairs, and an unpaired last key is skipped. /Limits is
			// not used to prune the search: every kid is searched in order until one matches.
			for (int i = 0; i + 1 < a.size(); i += 2) {
				Object key = a.getResolved(i);
				if (key instanceof PDFString && name.equals(((PDFString) key).value)) {
					return a.getResolved(i + 1);
				}
			}
		}
		Object kids = d.getResolved("/Kids");
		if (kids instanceof PDFArray) {
			for (int i = 0; i < ((PDFArray) kids).size(); i++) {
				Object found = lookupName(((PDFArray) kids).getResolved(i), name, depth + 1);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The page of the given number, from 1. */
	PdfObject getPage(int pageNum) {
		if (pageList == null) {
			pageList = new PageList(pages, objects);
		}
		return pageList.getPage(pageNum);
	}
}
