/*
 * Reads everything the drawing code needs from one annotation dictionary, once, in the
 * constructor, resolving entries through the XRefTable; later edits to the dictionary are not
 * reflected. Missing or mistyped entries fall back to defaults: flags 0, an empty subtype, a zero
 * rectangle and black.
 */
package com.tf.thinkdroid.pdf.pdf;

import java.util.Vector;

/**
 * One entry of a page's annotation list: the annotation's dictionary and reference, and what
 * drawing it needs: its /F flags, /Subtype, /Rect in points, border and colour, its normal
 * appearance (/AP /N, the /AS state of a state dictionary) as value, and for text markup without
 * one the /QuadPoints boxes (PageBox, hundredths of a point) as defaultValue.
 */
public final class AnnotRef {
	public final PDFDict dict;
	public final IndirectRef ref;
	public final int objectNumber;
	final XRefTable resolver;
	int flags;
	String subtype;
	float left;
	float bottom;
	float right;
	float top;
	BorderStyle border;
	AnnotColor color;
	Object value;
	Object defaultValue;

	/** The annotation's colour as an opaque RGB int (black without /C). */
	static final class AnnotColor {
		int rgb;
	}

	AnnotRef(XRefTable resolver, PDFDict dict, IndirectRef ref) {
		this.resolver = resolver;
		this.dict = dict;
		// A null reference becomes IndirectRef(-1, -1), so ref is never null and objectNumber is
		// then -1.
		this.ref = ref != null ? ref : new IndirectRef(-1, -1);
		this.objectNumber = this.ref.objectNumber;
		Object f = dict.getResolved("/F");
		flags = f instanceof Number ? ((Number) f).intValue() : 0;
		Object st = dict.getResolved("/Subtype");
		subtype = st instanceof String ? (String) st : "";
		PageBox rect = PageBox.fromArray(dict.getResolved("/Rect"));
		if (rect != null) {
			// PageBox holds hundredths of a point, so dividing by 100 gives points: a left of 7200
			// becomes 72.
			left = rect.left / 100.0F;
			bottom = rect.bottom / 100.0F;
			right = rect.right / 100.0F;
			top = rect.top / 100.0F;
		}
		border = new BorderStyle(dict);
		color = new AnnotColor();
		// Each channel is scaled to 0..255 and packed under an opaque alpha: /C [1 0 0] gives
		// 0xffff0000.
		color.rgb = 0xff000000 | (toByte(border.red) << 16) | (toByte(border.green) << 8) | toByte(border.blue);
		Object ap = dict.getResolved("/AP");
		if (ap instanceof PDFDict) {
			Object n = ((PDFDict) ap).get("/N");
			Object resolved = n instanceof IndirectRef ? resolver.getObject((IndirectRef) n) : n;
			// With a state dictionary, the /AS name picks the appearance, and without /AS the
			// value is null; any other /N is kept as found, still a reference if it was one.
			if (resolved instanceof PDFDict) {
				Object as = dict.getResolved("/AS");
				n = as instanceof String ? ((PDFDict) resolved).get((String) as) : null;
			}
			value = n;
		}
		Object qp = dict.getResolved("/QuadPoints");
		if (qp instanceof PDFArray) {
			PDFArray a = (PDFArray) qp;
			Vector<PageBox> quads = new Vector<PageBox>();
			// Each quadrilateral is eight numbers, four corners; a trailing group shorter than
			// eight is dropped and non-numbers count as 0.
			for (int i = 0; i + 8 <= a.size(); i += 8) {
				float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
				for (int k = 0; k < 8; k += 2) {
					Object x = a.getResolved(i + k);
					Object y = a.getResolved(i + k + 1);
					float fx = x instanceof Number ? ((Number) x).floatValue() : 0;
					float fy = y instanceof Number ? ((Number) y).floatValue() : 0;
					minX = Math.min(minX, fx);
					maxX = Math.max(maxX, fx);
					minY = Math.min(minY, fy);
					maxY = Math.max(maxY, fy);
				}
				// The corners' bounding box, rounded to hundredths: corners (10,20) (50,20)
				// (10,30) (50,30) give PageBox(1000, 2000, 5000, 3000).
				quads.addElement(new PageBox(Math.round(minX * 100), Math.round(minY * 100),
						Math.round(maxX * 100), Math.round(maxY * 100)));
			}
			defaultValue = quads;
		}
	}

	/**
	 * Rounds a 0..1 value to a byte and clamps it: 0.5 gives 128, 1.2 gives 255 and -0.1 gives 0.
	 */
	private static int toByte(double v) {
		return (int) Math.max(0, Math.min(255, Math.round(v * 255)));
	}
}
