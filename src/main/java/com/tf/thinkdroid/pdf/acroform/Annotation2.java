/*
 * Models one PDF page annotation, either parsed from its dictionary or newly made by the viewer,
 * and keeps all coordinates as integer hundredths of a point. The constructor reads the kind,
 * flags, rectangle, texts, colours, border and markup geometry. The second create fills the same
 * fields for viewer markups and marks them pending and modified. Setters go through changed, which
 * flags the annotation and its store for saving. To save, bind first supplies a reference and
 * writer; getStreamBytes then writes the dictionary through writeEntries, and buildStream writes
 * the appearance form whose reference /AP names.
 */
package com.tf.thinkdroid.pdf.acroform;

import com.tf.thinkdroid.pdf.pdf.IndirectRef;
import com.tf.thinkdroid.pdf.pdf.PDFArray;
import com.tf.thinkdroid.pdf.pdf.PDFDict;
import com.tf.thinkdroid.pdf.pdf.PDFDocEncoding;
import com.tf.thinkdroid.pdf.pdf.PDFString;
import com.tf.thinkdroid.pdf.pdf.XRefTable;
import com.tf.thinkdroid.pdf.render.IntRect;
import com.tf.thinkdroid.pdf.render.PageAnnotation2;
import com.tf.thinkdroid.pdf.render.PdfPoint;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * An annotation of a page, read from its dictionary or made by the viewer: its kind (the index of
 * its /Subtype in SUBTYPES: 1 note, 2 highlight, 3 underline, 4 cross-out, 7 text box, 10-13
 * lines and shapes, 18 freehand, 21 form widget), its rectangle in hundredths of a point, its
 * texts, colours and border, the boxes or strokes of its markup, and the page's drawn elements
 * that show it. It writes itself as the object of its reference, with a normal appearance stream
 * (refs) when the viewer made or changed it.
 */
public class Annotation2 {
	/**
	 * The index of a name is the annotation's annotType; index 0 stands for an unknown subtype,
	 * and getSubtypeName then gives an empty name.
	 */
	static final String[] SUBTYPES = { "", "Text", "Highlight", "Underline", "StrikeOut", "Squiggly", "Link",
			"FreeText", "Popup", "FileAttachment", "Line", "PolyLine", "Square", "Circle", "Polygon", "Stamp",
			"Caret", "Sound", "Ink", "Movie", "Screen", "Widget" };

	final int annotNum;
	final PDFDict dict;
	IndirectRef ref;
	final int pageNumber;
	final AnnotationStore store;
	/** The object that the annotation is written into: its strings take its key. */
	IndirectObject writer;
	/**
	 * Stays 0 when the subtype is unknown or there is no dictionary.
	 */
	int annotType;
	/**
	 * The raw /F bits. isLocked, isEditable and isVisible test them, and writeEntries rewrites bit
	 * 2 from visible.
	 */
	int flags;
	/** Left, bottom, width and height in hundredths of a point. */
	IntRect rect;
	/**
	 * Read by getRect from the annotation dictionary's /Rotate; adjustForRotation is its only
	 * reader here.
	 */
	int rotation;
	Color2 borderColor;
	Color2 fillColor;
	/** 1 solid, 2 dashed, 3 beveled, 4 inset, 5 underline. */
	int borderStyle = 1;
	/**
	 * In points; turned into hundredths either as lineWidth × 100 (the margin) or × 50 (half the
	 * width).
	 */
	float borderWidth = 1;
	public String contents;
	/** The note that the comments list shows: the contents, "" without. */
	public String note;
	public String text;
	public String title;
	/** The boxes of a text markup, in hundredths of a point. */
	Vector<IntRect> quadRects = new Vector<IntRect>();
	/** The strokes of a freehand drawing or the ends of a line, in hundredths of a point. */
	Vector<Vector<PdfPoint>> paths = new Vector<Vector<PdfPoint>>();
	int id;
	/**
	 * Fixed at construction to the object number, or 0 for a viewer-made annotation; bind does not
	 * change it.
	 */
	private final int linkedId;
	private IndirectRef parentRef;
	private IndirectRef popupRef;
	/**
	 * References of the extra objects saved with the annotation; refs[0] is the one that /AP names
	 * in writeEntries.
	 */
	IndirectRef[] refs;
	IndirectRef[] appearanceRefs;
	private final Vector<PageAnnotation2> elements = new Vector<PageAnnotation2>();
	/**
	 * The viewer's own show/hide switch, kept apart from flags until writeEntries merges it into
	 * /F.
	 */
	private boolean visible = true;
	/** Made by the viewer and not yet saved. */
	private boolean pending;
	/** Changed since it was read or saved: it is written again with a new appearance. */
	boolean modified;

	protected Annotation2(int annotNum, PDFDict dict, IndirectRef ref, int pageNumber, int generation,
			AnnotationStore store) throws Exception {
		this.annotNum = annotNum;
		this.dict = dict;
		this.ref = ref;
		this.pageNumber = pageNumber;
		this.store = store;
		this.linkedId = ref != null ? ref.objectNumber : 0;
		if (ref != null && dict != null) {
			// A writer exists only when both a reference and a dictionary are given; viewer-made
			// annotations get theirs from bind.
			writer = new IndirectObject(dict.xref, ref.objectNumber, ref.generation);
		}
		// Without a dictionary every field keeps its default, including a null rect, which create
		// then sets.
		if (dict == null) {
			return;
		}
		Object o = dict.getResolved("/Subtype");
		// Names are held with their leading slash, so it is cut off before comparing against
		// SUBTYPES.
		String subtype = o instanceof String ? ((String) o).substring(1) : "";
		// The names are distinct, so at most one index matches; no match leaves annotType at 0.
		for (int i = 1; i < SUBTYPES.length; i++) {
			if (SUBTYPES[i].equals(subtype)) {
				annotType = i;
			}
		}
		o = dict.getResolved("/F");
		flags = o instanceof Number ? ((Number) o).intValue() : 0;
		rect = getRect(dict, "/Rotate");
		contents = textOf(dict.getResolved("/Contents"));
		// note mirrors contents but is never null.
		note = contents != null ? contents : "";
		title = textOf(dict.getResolved("/T"));
		borderColor = colorOf(dict.getResolved("/C"));
		fillColor = colorOf(dict.getResolved("/IC"));
		o = dict.getResolved("/BS");
		if (o instanceof PDFDict) {
			Object w = ((PDFDict) o).getResolved("/W");
			if (w instanceof Number) {
				borderWidth = ((Number) w).floatValue();
			}
			Object s = ((PDFDict) o).getResolved("/S");
			// Maps the /S name to the numbered styles; any other or missing name counts as solid
			// (1).
			borderStyle = "/D".equals(s) ? 2 : "/B".equals(s) ? 3 : "/I".equals(s) ? 4 : "/U".equals(s) ? 5 : 1;
		}
		// get rather than getResolved keeps the entry as an IndirectRef instead of the object it
		// points to.
		o = dict.get("/Parent");
		parentRef = o instanceof IndirectRef ? (IndirectRef) o : null;
		o = dict.get("/Popup");
		popupRef = o instanceof IndirectRef ? (IndirectRef) o : null;
		o = dict.getResolved("/QuadPoints");
		if (o instanceof PDFArray) {
			PDFArray q = (PDFArray) o;
			// Every 8 numbers are four corners, and their bounding box is stored; leftover numbers
			// short of 8 are ignored. For example, [10 20 110 20 10 5 110 5] gives IntRect(1000,
			// 500, 10000, 1500).
			for (int i = 0; i + 7 < q.items.size(); i += 8) {
				float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
				for (int k = 0; k < 8; k += 2) {
					float x = number(q.getResolved(i + k)), y = number(q.getResolved(i + k + 1));
					minX = Math.min(minX, x);
					maxX = Math.max(maxX, x);
					minY = Math.min(minY, y);
					maxY = Math.max(maxY, y);
				}
				quadRects.addElement(new IntRect(Math.round(minX * 100), Math.round(minY * 100),
						Math.round((maxX - minX) * 100), Math.round((maxY - minY) * 100)));
			}
		}
		o = dict.getResolved("/InkList");
		if (o instanceof PDFArray) {
			PDFArray ink = (PDFArray) o;
			// Entries of /InkList that are not arrays are skipped, so stroke indexes can shift.
			for (int i = 0; i < ink.items.size(); i++) {
				Object stroke = ink.getResolved(i);
				if (stroke instanceof PDFArray) {
					paths.addElement(points((PDFArray) stroke));
				}
			}
		}
		// /L is added after any ink strokes, which is why writeEntries takes the line from the
		// last path.
		o = dict.getResolved("/L");
		if (o instanceof PDFArray) {
			paths.addElement(points((PDFArray) o));
		}
	}

	private static Vector<PdfPoint> points(PDFArray array) {
		Vector<PdfPoint> points = new Vector<PdfPoint>();
		// Numbers are read as x,y pairs and scaled to hundredths, so [1.5 2] gives PdfPoint(150,
		// 200); an odd last number is dropped.
		for (int k = 0; k + 1 < array.items.size(); k += 2) {
			points.addElement(new PdfPoint(Math.round(number(array.getResolved(k)) * 100),
					Math.round(number(array.getResolved(k + 1)) * 100)));
		}
		return points;
	}

	private static float number(Object o) {
		// A missing or non-numeric entry counts as 0.
		return o instanceof Number ? ((Number) o).floatValue() : 0;
	}

	private static String textOf(Object o) {
		// Only PDFString values are decoded; anything else, including an absent entry, gives null.
		return o instanceof PDFString ? PDFDocEncoding.decode(((PDFString) o).value) : null;
	}

	private static Color2 colorOf(Object o) {
		if (!(o instanceof PDFArray)) {
			return new Color2(0);
		}
		PDFArray a = (PDFArray) o;
		// The component count picks the colour space: 1 grey, 3 RGB, 4 CMYK. Any other count, or
		// no array at all, gives Color2(0).
		switch (a.items.size()) {
		case 1:
			return new Color2(number(a.getResolved(0)), number(a.getResolved(0)), number(a.getResolved(0)));
		case 3:
			return new Color2(number(a.getResolved(0)), number(a.getResolved(1)), number(a.getResolved(2)));
		case 4:
			// CMYK becomes RGB as (1−c)(1−k) per channel, so [0 1 0 0.5] gives (0.5, 0, 0.5).
			float k = number(a.getResolved(3));
			return new Color2((1 - number(a.getResolved(0))) * (1 - k), (1 - number(a.getResolved(1))) * (1 - k),
					(1 - number(a.getResolved(2))) * (1 - k));
		default:
			return new Color2(0);
		}
	}

	/** The annotation of a page's dictionary, by its subtype. */
	public static Annotation2 create(PDFDict dict, IndirectRef ref, XRefTable xref, int pageNum, AnnotationStore store)
			throws Exception {
		// Widgets and free-text boxes get their own classes; every other subtype uses this class.
		// Without a reference, the number and generation are 0.
		Object subtype = dict.getResolved("/Subtype");
		int num = ref != null ? ref.objectNumber : 0;
		int generation = ref != null ? ref.generation : 0;
		if ("/Widget".equals(subtype)) {
			return new WidgetAnnotation(num, dict, ref, pageNum, generation, store);
		}
		if ("/FreeText".equals(subtype)) {
			return new FreeTextAnnotation(num, dict, ref, pageNum, generation, store);
		}
		return new Annotation2(num, dict, ref, pageNum, generation, store);
	}

	/**
	 * A new annotation of the viewer: markups are the selected text's boxes (IntRect) or a tool's
	 * rectangle, or the strokes (Vector of PdfPoint) of a freehand drawing, in hundredths of a
	 * point; the text box takes its font colour and size, the others the line width.
	 */
	public static Annotation2 create(int subType, String contents, String title, Vector markups, Vector<Integer> yOffsets,
			int pageNum, int color, int fontColor, float fontSize, float lineWidth, AnnotationStore store) {
		try {
			// Only kind 7 (the text box) needs the FreeText class, which carries the font fields
			// set below.
			Annotation2 annot = subType == 7 ? new FreeTextAnnotation(0, null, null, pageNum, 0, store)
					: new Annotation2(0, null, null, pageNum, 0, store);
			annot.annotType = subType;
			annot.contents = contents;
			annot.note = contents != null ? contents : "";
			annot.title = title;
			// OR-ing 0xff000000 forces the top byte of the ARGB int to full.
			annot.borderColor = new Color2(color | 0xff000000);
			annot.fillColor = new Color2(0);
			annot.borderWidth = lineWidth;
			// pending and modified make the annotation saved with a new appearance stream
			// (getHiddenFlag gives 1).
			annot.pending = true;
			annot.modified = true;
			IntRect bounds = null;
			for (Object markup : markups) {
				IntRect r;
				if (markup instanceof IntRect) {
					r = new IntRect((IntRect) markup);
					annot.quadRects.addElement(r);
				} else {
					// Any markup that is not an IntRect is cast to a stroke; other types throw,
					// and the catch below turns that into null.
					@SuppressWarnings("unchecked")
					Vector<PdfPoint> stroke = (Vector<PdfPoint>) markup;
					annot.paths.addElement(stroke);
					r = boundsOf(stroke);
				}
				// The bounds grow over all markups: boxes (0,0,100,50) and (200,100,100,50) give
				// (0,0,300,150).
				bounds = bounds == null ? new IntRect(r) : union(bounds, r);
			}
			// For the line kinds the segment comes from the first box or, without boxes, from the
			// stroke bounds, and is added as the last path.
			if (subType == 10 || subType == 11) {
				// a line runs across its rectangle, from corner to corner
				IntRect r = annot.quadRects.isEmpty() ? bounds : annot.quadRects.firstElement();
				Vector<PdfPoint> line = new Vector<PdfPoint>();
				line.addElement(new PdfPoint(r.x, r.y));
				line.addElement(new PdfPoint(r.x + r.width, r.y + r.height));
				annot.paths.addElement(line);
			}
			// The rectangle is widened by the line width on every side: a width of 1.5 adds 150
			// hundredths each way. With no markups it is an empty IntRect.
			int margin = Math.round(lineWidth * 100);
			annot.rect = bounds == null ? new IntRect() : new IntRect(bounds.x - margin, bounds.y - margin,
					bounds.width + 2 * margin, bounds.height + 2 * margin);
			if (annot instanceof FreeTextAnnotation) {
				((FreeTextAnnotation) annot).fontColor = new Color2(fontColor | 0xff000000);
				((FreeTextAnnotation) annot).fontSize = fontSize;
			}
			return annot;
		} catch (Exception e) {
			return null;
		}
	}

	private static IntRect boundsOf(Vector<PdfPoint> points) {
		IntRect r = null;
		for (PdfPoint p : points) {
			// Each point counts as a zero-size box; no points give an empty IntRect.
			r = r == null ? new IntRect(p.x, p.y, 0, 0) : union(r, new IntRect(p.x, p.y, 0, 0));
		}
		return r == null ? new IntRect() : r;
	}

	private static IntRect union(IntRect a, IntRect b) {
		// The smallest box holding both: (0,0,10,10) and (5,5,10,10) give (0,0,15,15).
		int x = Math.min(a.x, b.x), y = Math.min(a.y, b.y);
		return new IntRect(x, y, Math.max(a.x + a.width, b.x + b.width) - x, Math.max(a.y + a.height, b.y + b.height) - y);
	}

	/** The /Rect of the dictionary in hundredths of a point (left, bottom, width, height). */
	protected IntRect getRect(PDFDict annotDict, String pageRotationField) throws Exception {
		// pageRotationField is read from the annotation dictionary, and rotation keeps its old
		// value when the entry is not a number.
		Object o = annotDict.getResolved(pageRotationField);
		if (o instanceof Number) {
			rotation = ((Number) o).intValue();
		}
		o = annotDict.getResolved("/Rect");
		// A missing /Rect, or one with fewer than four numbers, gives an empty rectangle.
		if (!(o instanceof PDFArray) || ((PDFArray) o).items.size() < 4) {
			return new IntRect();
		}
		PDFArray a = (PDFArray) o;
		int x1 = Math.round(number(a.getResolved(0)) * 100), y1 = Math.round(number(a.getResolved(1)) * 100);
		int x2 = Math.round(number(a.getResolved(2)) * 100), y2 = Math.round(number(a.getResolved(3)) * 100);
		// Corners may come in any order: [100 200 50 20] gives (5000, 2000, 5000, 18000).
		return new IntRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
	}

	/** For a widget turned by 90 or 270 degrees, its rectangle with the sides swapped. */
	final IntRect adjustForRotation(IntRect r) {
		// -90 is accepted beside 270; other angles, including 180, leave the rectangle as it is.
		if (rotation == 90 || rotation == 270 || rotation == -90) {
			return new IntRect(r.x, r.y, r.height, r.width);
		}
		return r;
	}

	public final int getType() {
		return annotType;
	}

	public final int getAnnotType() {
		return annotType;
	}

	protected int getAnnotType(int index) {
		return annotType;
	}

	protected String getSubtypeName() {
		return SUBTYPES[annotType];
	}

	public final int getPage() {
		return pageNumber;
	}

	public final int getPageNumber() {
		return pageNumber;
	}

	public final Integer getPageKey() {
		return Integer.valueOf(pageNumber);
	}

	public final void setId(int id) {
		this.id = id;
	}

	public final int getLinkedId() {
		return linkedId;
	}

	public final IndirectRef getRef() {
		return ref;
	}

	public final IndirectRef getParentRef() {
		return parentRef;
	}

	/** The annotation that this one (a pop-up) belongs to, else its own pop-up. */
	public final IndirectRef getDictRef() {
		return parentRef != null ? parentRef : popupRef;
	}

	public IntRect getBounds() {
		return new IntRect(rect);
	}

	public IntRect getBoundsRect() {
		return new IntRect(rect);
	}

	public Vector<IntRect> getBoundsList() {
		// The live quadRects vector is returned, so callers' changes reach the annotation. Without
		// boxes, the list holds only the bounds.
		if (!quadRects.isEmpty()) {
			return quadRects;
		}
		Vector<IntRect> list = new Vector<IntRect>(1);
		list.addElement(getBounds());
		return list;
	}

	public final IntRect getPageRect() {
		return getBounds();
	}

	/** The rectangle of the appearance stream: the annotation's size at the origin. */
	final IntRect getAppearanceRect() {
		return new IntRect(0, 0, rect.width, rect.height);
	}

	public final Vector<IntRect> getQuadRects() {
		return quadRects;
	}

	public final boolean contains(int x, int y, boolean continuous) {
		for (IntRect r : getBoundsList()) {
			// Edges count as inside. A markup is hit only on its boxes, other kinds anywhere in
			// their rectangle.
			if (x >= r.x && x <= r.x + r.width && y >= r.y && y <= r.y + r.height) {
				return true;
			}
		}
		return false;
	}

	public final Color2 getColor() {
		return borderColor;
	}

	public final Color2 getLineColor() {
		return borderColor;
	}

	public Color2 getFillColor() {
		return fillColor;
	}

	public Color2 getBackgroundColor() {
		return fillColor;
	}

	/** target 1 the line colour, 2 the fill colour. */
	public final void setColor(int target, int argb) {
		// Any target other than 2 sets the line colour.
		if (target == 2) {
			setFillColor(argb);
		} else {
			setColor(argb);
		}
	}

	public final void setColor(int argb) {
		borderColor = new Color2(argb);
		changed();
	}

	public final void setFillColor(int argb) {
		fillColor = new Color2(argb);
		changed();
	}

	public final void setThickness(float thickness) {
		borderWidth = thickness;
		changed();
	}

	public final void setContents(String contents) {
		// contents and note are always set together, so the saved /Contents matches the comments
		// list.
		this.contents = contents;
		this.note = contents;
		changed();
	}

	public final void setNote(String note) {
		this.note = note;
		this.contents = note;
		changed();
	}

	public void setText(String text) {
		this.text = text;
		changed();
	}

	public final void setTitle(String title) {
		// A title change alone does not call changed, so it does not mark the annotation for
		// saving.
		this.title = title;
	}

	final void changed() {
		modified = true;
		// store may be null; then only the annotation is flagged.
		if (store != null) {
			store.dirty = true;
		}
	}

	/** Markup and drawing kinds draw a line of their own width. */
	public final boolean hasBorder() {
		return annotType >= 10 && annotType <= 14 || annotType == 18 || annotType == 7;
	}

	/** The kinds whose colour comes from the preferences of their tool. */
	public final boolean usesColorPreference() {
		return annotType >= 2 && annotType <= 4 || annotType == 18;
	}

	public final boolean isShape() {
		return annotType >= 10 && annotType <= 14;
	}

	public final boolean isLocked() {
		// 128 is the Locked bit of the PDF annotation flags.
		return (flags & 128) != 0;
	}

	public final boolean isEditable() {
		// Bit 64 (read-only) also blocks editing, as do widgets (21) and links (6).
		return !isLocked() && (flags & 64) == 0 && annotType != 21 && annotType != 6;
	}

	public final boolean isSelectable() {
		return isVisible() && annotType != 8 && annotType != 6;
	}

	/** Hidden (bit 2) annotations are not shown; pop-ups show only through their parent. */
	public boolean isVisible() {
		return visible && (flags & 2) == 0 && annotType != 8;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
		changed();
	}

	public final boolean isShown() {
		// Unlike isVisible, this ignores flags and excludes annotations not yet saved.
		return visible && !pending;
	}

	public final boolean isHidden() {
		return !visible;
	}

	public final boolean isPending() {
		return pending;
	}

	public final void clearPending() {
		pending = false;
	}

	public final void markAdded() {
		// Marks a saved annotation as pending again so that the next save writes it once more.
		pending = true;
		changed();
	}

	public final boolean isRenderable() {
		return annotType != 8 && annotType != 6;
	}

	public boolean isInteractive() {
		return false;
	}

	public final boolean hasOwnAppearance() {
		return dict != null && dict.getResolved("/AP") instanceof PDFDict;
	}

	/** 1 when the annotation replaces the one of its parent reference, else 0. */
	public final int getUpdateMode() {
		return parentRef != null && annotType != 8 && annotType != 21 ? 1 : 0;
	}

	public final boolean needsRegen() {
		return modified;
	}

	/** Written on every save when a form field stands behind it. */
	public final boolean isFieldBacked() {
		// && binds before ||: widgets are always written, others only when modified and already
		// referenced.
		return annotType == 21 || modified && ref != null;
	}

	public final Vector<PageAnnotation2> getElements() {
		return elements;
	}

	public final void attach(PageAnnotation2 element) {
		elements.addElement(element);
	}

	/** Drops the drawn elements, which are found again when the page is drawn. */
	public final void invalidate() {
		elements.removeAllElements();
	}

	/** Drops the drawn elements to be made again; the document is not changed by it. */
	public void refresh() {
		invalidate();
	}

	public Vector<PageAnnotation2> render(IntRect dst, int pageRotation, boolean showHidden) {
		return elements;
	}

	/** Gives the annotation the reference it is saved under, and the table that writes it. */
	public final void assignRef(IndirectRef ref, XRefTable xref) {
		bind(ref, xref);
	}

	public final void bind(IndirectRef ref, XRefTable xref) {
		this.ref = ref;
		// A null reference also clears the writer, so writing is impossible until the next bind.
		writer = ref == null ? null : new IndirectObject(xref, ref.objectNumber, ref.generation);
	}

	/** How many objects besides the annotation it writes: its new appearance stream. */
	public int getHiddenFlag() {
		// The 1 stands for the appearance stream that buildStream writes into refs[0].
		return modified || pending ? 1 : 0;
	}

	public int getFieldRefCount() {
		return 0;
	}

	public void setRefs(IndirectRef[] refs) {
		this.refs = refs;
	}

	public IndirectRef[] getRefs() {
		return refs;
	}

	public final void clearRefs(IndirectRef[] refs) {
		// Both arrays then share the same references.
		this.refs = refs;
		this.appearanceRefs = refs;
	}

	public final void setAppearanceRefs(IndirectRef[] refs) {
		appearanceRefs = refs;
	}

	public IndirectRef[] getAppearanceRefs() {
		return appearanceRefs;
	}

	public final ArrayList<PendingBlock> getPendingBlocks() {
		return null;
	}

	/** The annotation's object: "num gen obj <<...>> endobj". */
	public final byte[] getStreamBytes() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bytes);
		// ref must be set (by bind or the constructor); Locale.US keeps the digits ASCII.
		dos.writeBytes(String.format(java.util.Locale.US, "%d %d obj\n<<", ref.objectNumber, ref.generation));
		writeEntries(dos);
		dos.writeBytes(">>\nendobj\n");
		dos.flush();
		return bytes.toByteArray();
	}

	/** The entries of the annotation's dictionary. */
	protected void writeEntries(DataOutputStream dos) throws IOException {
		// Unknown kinds (0) write an empty subtype name.
		dos.writeBytes("/Type/Annot/Subtype/" + getSubtypeName());
		writeRect(dos, "/Rect", rect);
		// Bit 2 is cleared, then set only when hidden: flags 6 with visible true are written as 4.
		dos.writeBytes(String.format(java.util.Locale.US, "/F %d", flags & ~2 | (visible ? 0 : 2)));
		if (contents != null) {
			dos.writeBytes("/Contents");
			// Strings are written through writer, which needs bind or a read reference beforehand.
			writer.writeString(contents, dos);
		}
		if (title != null) {
			dos.writeBytes("/T");
			writer.writeString(title, dos);
		}
		dos.writeBytes("/M");
		// /M always takes the current time of the save.
		writer.writeString(LinkUtils.formatDate(System.currentTimeMillis(), java.util.Locale.US), dos);
		// Widgets stop here; their colours, border and appearance are written elsewhere.
		if (annotType == 21) {
			return;
		}
		// Colours whose hasAlpha check fails are left out, so a colour without an /C or /IC entry
		// stays absent.
		if (borderColor != null && borderColor.hasAlpha()) {
			dos.writeBytes("/C " + borderColor.formatRgbArray());
		}
		if (fillColor != null && fillColor.hasAlpha()) {
			dos.writeBytes("/IC " + fillColor.formatRgbArray());
		}
		dos.writeBytes("/BS<</W " + LinkUtils.formatFloat(borderWidth, 3) + ">>");
		// Only kinds 2–5 carry boxes; each box is written as top-left, top-right, bottom-left,
		// bottom-right.
		if (!quadRects.isEmpty() && annotType >= 2 && annotType <= 5) {
			dos.writeBytes("/QuadPoints[");
			for (IntRect r : quadRects) {
				String l = num(r.x), b = num(r.y), rr = num(r.x + r.width), t = num(r.y + r.height);
				dos.writeBytes(l + " " + t + " " + rr + " " + t + " " + l + " " + b + " " + rr + " " + b + " ");
			}
			dos.writeBytes("]");
		}
		if (annotType == 18) {
			dos.writeBytes("/InkList[");
			for (Vector<PdfPoint> stroke : paths) {
				dos.writeBytes("[");
				for (PdfPoint p : stroke) {
					dos.writeBytes(num(p.x) + " " + num(p.y) + " ");
				}
				dos.writeBytes("]");
			}
			dos.writeBytes("]");
		}
		if ((annotType == 10 || annotType == 11) && !paths.isEmpty()) {
			// The line is the first and last point of the last path, where both the constructor
			// and create put it.
			Vector<PdfPoint> line = paths.lastElement();
			dos.writeBytes("/L[" + num(line.firstElement().x) + " " + num(line.firstElement().y) + " "
					+ num(line.lastElement().x) + " " + num(line.lastElement().y) + "]");
			if (annotType == 11) {
				// Polylines (11) end in an open arrow.
				dos.writeBytes("/LE[/None/OpenArrow]");
			}
		}
		// /AP names the appearance object only when a reference for it has been given.
		if (refs != null && refs.length > 0 && refs[0] != null) {
			dos.writeBytes("/AP<</N " + refs[0] + ">>");
		}
	}

	private static String num(int hundredths) {
		// Every coordinate written passes through here as hundredths.
		return LinkUtils.formatComponent(hundredths, 2, 100);
	}

	/** An array of the rectangle's corners in points: "/Rect[l b r t]". */
	final void writeRect(DataOutputStream dos, String key, IntRect r) throws IOException {
		// Written as corners, not as width and height: (100, 200, 300, 400) gives the corners of
		// 100,200 and 400,600 in hundredths.
		dos.writeBytes(key + "[" + num(r.x) + " " + num(r.y) + " " + num(r.x + r.width) + " " + num(r.y + r.height) + "]");
	}

	/** The appearance stream of the annotation: a form XObject that draws it in its rectangle. */
	public byte[] buildStream(int returnIndex) throws IOException {
		// The stream is written under refs[returnIndex], not under the annotation's own reference.
		IndirectRef streamRef = refs[returnIndex];
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(content);
		writeAppearance(out);
		out.flush();
		// Compression comes before encryption, and encryption uses the stream's own number and
		// generation.
		byte[] data = LinkUtils.compress(content.toByteArray());
		if (writer.resolver != null && writer.resolver.encrypted) {
			data = writer.resolver.encryptBytes(data, streamRef.objectNumber, streamRef.generation);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bytes);
		dos.writeBytes(String.format(java.util.Locale.US, "%d %d obj\n<</Type/XObject/Subtype/Form/FormType 1", streamRef.objectNumber,
				streamRef.generation));
		// /BBox is the page rectangle, matching writeAppearance, which draws in page coordinates.
		writeRect(dos, "/BBox", rect);
		// Highlights (2) get a Multiply blend state, which writeAppearance applies as /GS0.
		if (annotType == 2) {
			dos.writeBytes("/Resources<</ExtGState<</GS0<</BM/Multiply>>>>>>");
		}
		// /Length is the byte count after compression and encryption, so it equals the bytes
		// written below.
		dos.writeBytes("/Filter/FlateDecode/Length " + data.length + ">>\nstream\n");
		dos.write(data);
		dos.writeBytes("\nendstream\nendobj\n");
		dos.flush();
		return bytes.toByteArray();
	}

	/** The drawing operators of the annotation, in the page's space (points). */
	void writeAppearance(DataOutputStream out) throws IOException {
		// Both the stroke and the fill colour come from the border colour; black is used when the
		// border colour fails hasAlpha.
		String stroke = borderColor != null && borderColor.hasAlpha() ? LinkUtils.formatColor(borderColor, true) : "0 G";
		String fill = borderColor != null && borderColor.hasAlpha() ? LinkUtils.formatColor(borderColor, false) : "0 g";
		String width = LinkUtils.formatFloat(borderWidth, 3);
		switch (annotType) {
		case 2:
			out.writeBytes("/GS0 gs " + fill + "\n");
			for (IntRect r : quadRects) {
				out.writeBytes(num(r.x) + " " + num(r.y) + " " + num(r.width) + " " + num(r.height) + " re f\n");
			}
			break;
		case 3:
		case 4:
			out.writeBytes(stroke + " 1 w\n");
			for (IntRect r : quadRects) {
				// An underline (3) sits on the box bottom, a cross-out at half height: a box at y
				// 500 with height 1500 gives y 1250.
				int y = annotType == 3 ? r.y : r.y + r.height / 2;
				out.writeBytes(num(r.x) + " " + num(y) + " m " + num(r.x + r.width) + " " + num(y) + " l S\n");
			}
			break;
		case 1:
			// a note shows as a square of its colour, framed, over its rectangle
			out.writeBytes(fill + " 0 G 0.5 w " + num(rect.x) + " " + num(rect.y) + " " + num(rect.width) + " "
					+ num(rect.height) + " re B\n");
			break;
		case 12:
		case 7:
			out.writeBytes(stroke + " " + width + " w ");
			if (fillColor != null && fillColor.hasAlpha()) {
				out.writeBytes(LinkUtils.formatColor(fillColor, false) + " ");
			}
			// The frame is drawn inset by half the line width so the stroke stays inside the
			// rectangle: width 2 gives an inset of 100 hundredths.
			int inset = Math.round(borderWidth * 50);
			out.writeBytes(num(rect.x + inset) + " " + num(rect.y + inset) + " " + num(rect.width - 2 * inset) + " "
					+ num(rect.height - 2 * inset) + (fillColor != null && fillColor.hasAlpha() ? " re B\n" : " re S\n"));
			break;
		case 13:
			out.writeBytes(stroke + " " + width + " w\n");
			writeEllipse(out);
			break;
		default:
			// Ink, lines and every other kind are drawn as open polylines with round caps and
			// joins, one m and then l operators per path.
			out.writeBytes(stroke + " " + width + " w 1 J 1 j\n");
			for (Vector<PdfPoint> path : paths) {
				for (int i = 0; i < path.size(); i++) {
					PdfPoint p = path.elementAt(i);
					out.writeBytes(num(p.x) + " " + num(p.y) + (i == 0 ? " m " : " l "));
				}
				out.writeBytes("S\n");
			}
		}
	}

	private void writeEllipse(DataOutputStream out) throws IOException {
		// 0.5523 is the usual Bézier control factor for a quarter of an ellipse.
		float k = 0.5523f;
		float cx = (rect.x + rect.width / 2f) / 100f, cy = (rect.y + rect.height / 2f) / 100f;
		// The radii shrink by half the line width: a 10000×5000 rectangle at the origin with width
		// 2 gives centre (50, 25) and radii 49 and 24 points.
		float rx = (rect.width / 2f - borderWidth * 50) / 100f, ry = (rect.height / 2f - borderWidth * 50) / 100f;
		// The outline starts at the rightmost point and runs through four curves
		// counter-clockwise.
		out.writeBytes(f(cx + rx) + " " + f(cy) + " m\n");
		out.writeBytes(f(cx + rx) + " " + f(cy + k * ry) + " " + f(cx + k * rx) + " " + f(cy + ry) + " " + f(cx) + " " + f(cy + ry) + " c\n");
		out.writeBytes(f(cx - k * rx) + " " + f(cy + ry) + " " + f(cx - rx) + " " + f(cy + k * ry) + " " + f(cx - rx) + " " + f(cy) + " c\n");
		out.writeBytes(f(cx - rx) + " " + f(cy - k * ry) + " " + f(cx - k * rx) + " " + f(cy - ry) + " " + f(cx) + " " + f(cy - ry) + " c\n");
		out.writeBytes(f(cx + k * rx) + " " + f(cy - ry) + " " + f(cx + rx) + " " + f(cy - k * ry) + " " + f(cx + rx) + " " + f(cy) + " c S\n");
	}

	private static String f(float v) {
		return LinkUtils.formatFloat(v, 3);
	}

	/** An appearance object of the annotation besides its own stream; the base writes none. */
	public byte[] buildFormStream(int returnIndex) throws IOException {
		return new byte[0];
	}
}
