package com.tf.thinkdroid.pdf.pdf;

/**
 * A font of the document as the content stream names it: its base font name, metrics and the
 * widths of its character codes (in thousandths of the text size). Glyphs are drawn with the
 * system typeface nearest to the base font (serif, sans or monospace; bold, italic).
 */
public class FontProgram implements Cloneable {
	final IndirectRef ref;
	public String fontName;
	int ascent = 718;
	int descent = -207;
	float[] fontBBox = new float[4];
	int flags;
	int firstChar;
	float[] widths;
	float missingWidth = 500;

	FontProgram(IndirectRef ref, String name) {
		this.ref = ref;
		this.fontName = name;
	}

	/**
	 * The font of a font dictionary: name is the resource name (with its slash) used when the
	 * dictionary has no /BaseFont.
	 */
	public static FontProgram create(XRefTable xref, String name, IndirectRef ref, PDFDict dict) {
		Object base = dict != null ? dict.getResolved("/BaseFont") : null;
		FontProgram font = new FontProgram(ref, base instanceof String ? (String) base : name);
		if (dict == null) {
			return font;
		}
		Object fc = dict.getResolved("/FirstChar");
		if (fc instanceof Integer) {
			font.firstChar = (Integer) fc;
		}
		Object w = dict.getResolved("/Widths");
		if (w instanceof PDFArray) {
			PDFArray a = (PDFArray) w;
			font.widths = new float[a.size()];
			for (int i = 0; i < a.size(); i++) {
				Object o = a.getResolved(i);
				font.widths[i] = o instanceof Number ? ((Number) o).floatValue() : 0;
			}
		}
		Object fd = dict.getResolved("/FontDescriptor");
		if (fd instanceof PDFDict) {
			PDFDict desc = (PDFDict) fd;
			Object f = desc.getResolved("/Flags");
			if (f instanceof Integer) {
				font.flags = (Integer) f;
			}
			Object mw = desc.getResolved("/MissingWidth");
			if (mw instanceof Number) {
				font.missingWidth = ((Number) mw).floatValue();
			}
			Object asc = desc.getResolved("/Ascent");
			if (asc instanceof Number && ((Number) asc).intValue() != 0) {
				font.ascent = ((Number) asc).intValue();
			}
			Object dsc = desc.getResolved("/Descent");
			if (dsc instanceof Number && ((Number) dsc).intValue() != 0) {
				font.descent = ((Number) dsc).intValue();
			}
		}
		return font;
	}

	public boolean isCidFont() {
		return false;
	}

	public int getCodeLength() {
		return 1;
	}

	/** The width of a character code in thousandths of the text size, or -1 when the font gives none. */
	float getWidth(int code) {
		if (widths != null) {
			int i = code - firstChar;
			return i >= 0 && i < widths.length ? widths[i] : missingWidth;
		}
		return -1;
	}

	boolean isSerif() {
		String n = fontName.toLowerCase();
		return (flags & 2) != 0 || n.contains("times") || n.contains("serif") && !n.contains("sans")
				|| n.contains("roman") || n.contains("georgia") || n.contains("mincho");
	}

	boolean isFixedPitch() {
		String n = fontName.toLowerCase();
		return (flags & 1) != 0 || n.contains("courier") || n.contains("mono");
	}

	boolean isBold() {
		String n = fontName.toLowerCase();
		return (flags & 0x40000) != 0 || n.contains("bold") || n.contains("black") || n.contains("heavy");
	}

	boolean isItalic() {
		String n = fontName.toLowerCase();
		return (flags & 0x40) != 0 || n.contains("italic") || n.contains("oblique");
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
