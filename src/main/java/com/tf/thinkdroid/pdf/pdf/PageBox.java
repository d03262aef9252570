/*
 * Stores a box as integer hundredths of a point, parsing it from a rectangle array and formatting
 * it back to points.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * A box of a page (media, crop, bleed, trim or art box), its edges in hundredths of a point.
 */
final class PageBox {
	int left;
	int bottom;
	int right;
	int top;

	PageBox() {
	}

	PageBox(int left, int bottom, int right, int top) {
		this.left = left;
		this.bottom = bottom;
		this.right = right;
		this.top = top;
	}

	/** The box of a rectangle array [x1 y1 x2 y2] in points, its corners put in order; null if it is not one. */
	static PageBox fromArray(Object obj) {
		if (!(obj instanceof PDFArray) || ((PDFArray) obj).size() < 4) {
			return null;
		}
		PDFArray a = (PDFArray) obj;
		float[] v = new float[4];
		for (int i = 0; i < 4; i++) {
			Object o = a.getResolved(i);
			if (!(o instanceof Number)) {
				return null;
			}
			v[i] = ((Number) o).floatValue();
		}
		// Min and max put the corners in order, and ×100 rounds to hundredths: [612 792 0 0.005]
		// gives left 0, bottom 1, right 61200, top 79200.
		return new PageBox(Math.round(Math.min(v[0], v[2]) * 100), Math.round(Math.min(v[1], v[3]) * 100),
				Math.round(Math.max(v[0], v[2]) * 100), Math.round(Math.max(v[1], v[3]) * 100));
	}

	/** The box as a PDF rectangle array in points: [0 0 612 792]. */
	@Override
	public String toString() {
		return "[" + points(left) + " " + points(bottom) + " " + points(right) + " " + points(top) + "]";
	}

	private static String points(int hundredths) {
		// Shifts two decimal places and drops trailing zeros, so 61250 prints 612.5 and 61200
		// prints 612.
		return new java.math.BigDecimal(hundredths).movePointLeft(2).stripTrailingZeros().toPlainString();
	}
}
