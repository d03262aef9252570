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
		Object parent = dict.get("/Parent");
		pageInfo.parent = parent instanceof IndirectRef ? (IndirectRef) parent : null;
		Object res = dict.get("/Resources");
		pageInfo.inheritsResources = res == null;
		pageInfo.resourcesRef = res instanceof IndirectRef ? (IndirectRef) res : null;
		pageInfo.resourcesDict = res instanceof PDFDict ? (PDFDict) res : null;
		Object key = dict.getResolved("/StructParents");
		pageInfo.structParentsKey = key instanceof Number ? ((Number) key).intValue() : -1;
		Object tabs = dict.getResolved("/Tabs");
		pageInfo.tabs = tabs instanceof String ? (String) tabs : null;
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

	/** The page's /LastModified as a PDF string, or null. */
	String getLastModified() {
		Object o = dict.getResolved("/LastModified");
		return o instanceof PDFString ? o.toString() : null;
	}

	boolean hasStructParents() {
		return pageInfo.structParentsKey >= 0;
	}

	/** The page's /BoxColorInfo, /Group, /PieceInfo and /Metadata entries as they stand (a reference or a dictionary). */
	Object getBoxColorInfo() {
		return dict.get("/BoxColorInfo");
	}

	Object getGroup() {
		return dict.get("/Group");
	}

	Object getPieceInfo() {
		return dict.get("/PieceInfo");
	}

	Object getMetadata() {
		return dict.get("/Metadata");
	}

	PageBox getMediaBox() {
		ensureLoaded();
		return pageInfo.mediaBox;
	}
}
