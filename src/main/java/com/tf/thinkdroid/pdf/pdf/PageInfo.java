/*
 * Resolves a page's boxes and resources, taking each from the page's own attributes first and the
 * inherited defaults second. The annotation fields are not set by these constructors.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * What a page takes from its dictionary and the page tree above it: its boxes (box is the crop
 * box, the part shown), resources and index.
 */
public final class PageInfo {
	public int index;
	PageBox box;
	PageBox mediaBox;
	PageBox cropBox;
	PageBox bleedBox;
	PageBox trimBox;
	PageBox artBox;
	PDFDict pageResources;
	/** What the annotation writer writes back of the page's dictionary: its parent, own resources, structure key (-1 none) and tab order. */
	IndirectRef parent;
	boolean inheritsResources;
	IndirectRef resourcesRef;
	PDFDict resourcesDict;
	int structParentsKey;
	String tabs;

	PageInfo() {
	}

	/** A page's boxes and resources from its attributes, else from the page tree's defaults. */
	PageInfo(PDFDict attributes, PDFDict defaults) {
		mediaBox = PageBox.fromArray(attribute(attributes, defaults, "/MediaBox"));
		if (mediaBox == null) {
			// With no usable /MediaBox the page is 612 by 792 points (61200 by 79200 hundredths).
			mediaBox = new PageBox(0, 0, 61200, 79200);
		}
		PageBox crop = PageBox.fromArray(attribute(attributes, defaults, "/CropBox"));
		cropBox = crop != null ? crop : mediaBox;
		box = cropBox;
		// Bleed, trim and art boxes are not read; all three take the crop box, which itself falls
		// back to the media box.
		bleedBox = trimBox = artBox = cropBox;
		Object res = attribute(attributes, defaults, "/Resources");
		pageResources = res instanceof PDFDict ? (PDFDict) res : null;
	}

	private static Object attribute(PDFDict attributes, PDFDict defaults, String key) {
		Object o = attributes != null ? attributes.getResolved(key) : null;
		// A key present in attributes hides the default even when its value is unusable, so a
		// malformed /MediaBox there is not replaced by the parent's.
		return o != null || defaults == null ? o : defaults.getResolved(key);
	}
}
