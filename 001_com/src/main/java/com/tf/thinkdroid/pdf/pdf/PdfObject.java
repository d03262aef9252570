package com.tf.thinkdroid.pdf.pdf;

/**
 * A page of the document: its dictionary, with the attributes it inherits from the page tree
 * (/Resources, /MediaBox, /CropBox, /Rotate) already applied.
 */
public final class PdfObject {
	public final XRefTable resolver;
	final PDFDict dict;
	final IndirectRef pageRef;
	int generation;
	PageInfo pageInfo;
	Object contents;
	Object annots;
	/** The page's annotations, rebuilt by PdfDocument2 when the page is drawn for a view. */
	public PdfAnnotList annotList;
	private int rotation;
	private final PDFDict inherited;

	PdfObject(XRefTable resolver, PDFDict dict, IndirectRef pageRef, PDFDict inherited, int index) {
		this.resolver = resolver;
		this.dict = dict;
		this.pageRef = pageRef;
		this.inherited = inherited;
		this.generation = pageRef != null ? pageRef.generation : 0;
		this.contents = dict.get("/Contents");
		this.annots = dict.get("/Annots");
		this.pageInfo = new PageInfo();
		this.pageInfo.index = index;
	}

	/** The resolved /Annots array, or null. */
	public PDFArray getAnnotArray() {
		Object a = annots instanceof IndirectRef ? resolver.getObject((IndirectRef) annots) : annots;
		return a instanceof PDFArray ? (PDFArray) a : null;
	}

	private Object attribute(String key) {
		Object o = dict.getResolved(key);
		return o != null ? o : inherited.getResolved(key);
	}

	/** Reads the boxes, resources and rotation. */
	void ensureLoaded() {
		if (pageInfo.box != null) {
			return;
		}
		PageBox media = PageBox.fromArray(attribute("/MediaBox"));
		if (media == null) {
			// US Letter when the page gives no media box
			media = new PageBox(0, 0, 61200, 79200);
		}
		pageInfo.mediaBox = media;
		PageBox crop = PageBox.fromArray(attribute("/CropBox"));
		pageInfo.cropBox = crop != null ? intersect(crop, media) : media;
		pageInfo.box = pageInfo.cropBox;
		PageBox bleed = PageBox.fromArray(dict.getResolved("/BleedBox"));
		pageInfo.bleedBox = bleed != null ? bleed : pageInfo.cropBox;
		PageBox trim = PageBox.fromArray(dict.getResolved("/TrimBox"));
		pageInfo.trimBox = trim != null ? trim : pageInfo.cropBox;
		PageBox art = PageBox.fromArray(dict.getResolved("/ArtBox"));
		pageInfo.artBox = art != null ? art : pageInfo.cropBox;
		Object res = attribute("/Resources");
		pageInfo.pageResources = res instanceof PDFDict ? (PDFDict) res : new PDFDict(resolver);
		Object rot = attribute("/Rotate");
		int r = rot instanceof Number ? ((Number) rot).intValue() % 360 : 0;
		rotation = r < 0 ? r + 360 : r;
	}

	private static PageBox intersect(PageBox a, PageBox b) {
		PageBox r = new PageBox(Math.max(a.left, b.left), Math.max(a.bottom, b.bottom),
				Math.min(a.right, b.right), Math.min(a.top, b.top));
		return r.right > r.left && r.top > r.bottom ? r : b;
	}

	/** The page's rotation in degrees, a multiple of 90 from 0 to 270. */
	int getRotation() {
		ensureLoaded();
		return rotation - rotation % 90;
	}

	/** The page's own dictionary. */
	PDFDict getAttributes() {
		return dict;
	}

	PageBox getMediaBox() {
		ensureLoaded();
		return pageInfo.mediaBox;
	}
}
