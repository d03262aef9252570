/*
 * Holds a shading's type and checks the dictionary entries that every shading type shares.
 * initFromDict and copyTo are provided for subclasses to use while parsing and cloning.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * A shading or pattern that paints a fill or stroke in place of a solid colour. type is the
 * shading type (1 function-based, 2 axial ...); initFromDict checks the entries common to all
 * shading dictionaries (/Background, /BBox).
 */
abstract class Shading implements Cloneable {
	int type;

	Shading() {
	}

	Shading(int type) {
		this.type = type;
	}

	/** Checks the common entries; false when one of them is malformed. */
	boolean initFromDict(PDFDict d) {
		Object obj = d.getResolved("/Background");
		if (obj instanceof PDFArray) {
			PDFArray a = (PDFArray) obj;
			// Only the first 32 entries are checked; a /Background that is absent or not an array
			// is accepted.
			for (int i = 0; i < a.size() && i < 32; i++) {
				if (!(a.getResolved(i) instanceof Number)) {
					PdfLog.logError(-1, "Bad Background in shading dictionary");
					return false;
				}
			}
		}
		obj = d.getResolved("/BBox");
		// A /BBox is checked only when it is an array of four; any other form passes unchecked.
		if (obj instanceof PDFArray && ((PDFArray) obj).size() == 4) {
			for (int i = 0; i < 4; i++) {
				if (!(((PDFArray) obj).getResolved(i) instanceof Number)) {
					PdfLog.logError(-1, "Bad BBox in shading dictionary");
					return false;
				}
			}
		}
		return true;
	}

	protected final void copyTo(Shading s) {
		s.type = type;
	}

	@Override
	public abstract Object clone();
}
