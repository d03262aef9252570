package com.tf.thinkdroid.pdf.pdf;

/**
 * A shading or pattern that paints a fill or stroke in place of a solid colour. type is the
 * shading type (1 function-based, 2 axial ...); the entries common to all shading dictionaries
 * (/Background, /BBox, /AntiAlias) are read by initFromDict.
 */
abstract class Shading implements Cloneable {
	int type;
	boolean hasBackground;
	FixedValues background = new FixedValues();
	boolean hasBBox;
	float[] bbox = new float[4];
	boolean antiAlias;

	Shading() {
	}

	Shading(int type) {
		this.type = type;
	}

	/** Reads the common entries; false when one of them is malformed. */
	boolean initFromDict(PDFDict d) {
		Object obj = d.getResolved("/Background");
		if (obj instanceof PDFArray) {
			PDFArray a = (PDFArray) obj;
			for (int i = 0; i < a.size() && i < 32; i++) {
				Object v = a.getResolved(i);
				if (!(v instanceof Number)) {
					PdfLog.logError(-1, "Bad Background in shading dictionary");
					return false;
				}
				background.values[i] = FixedValues.toFixed(((Number) v).doubleValue());
			}
			hasBackground = true;
		}
		obj = d.getResolved("/BBox");
		if (obj instanceof PDFArray && ((PDFArray) obj).size() == 4) {
			for (int i = 0; i < 4; i++) {
				Object v = ((PDFArray) obj).getResolved(i);
				if (!(v instanceof Number)) {
					PdfLog.logError(-1, "Bad BBox in shading dictionary");
					return false;
				}
				bbox[i] = ((Number) v).floatValue();
			}
			hasBBox = true;
		}
		obj = d.getResolved("/AntiAlias");
		antiAlias = obj instanceof Boolean && (Boolean) obj;
		return true;
	}

	protected final void copyTo(Shading s) {
		s.type = type;
		s.hasBackground = hasBackground;
		s.background = (FixedValues) background.clone();
		s.hasBBox = hasBBox;
		s.bbox = bbox.clone();
		s.antiAlias = antiAlias;
	}

	@Override
	public abstract Object clone();
}
