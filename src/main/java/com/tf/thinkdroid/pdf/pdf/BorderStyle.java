/*
 * Parses an annotation's border and colour once, in the constructor. /BS wins over /Border for
 * both the width and the dash. With neither present the defaults stand: width 1, solid, dash [3]
 * and black.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * An annotation's border as PdfDocument2 draws text markup with it: the width in points (from
 * /BS /W, else the third entry of /Border, else 1) and the colour /C as red, green and blue in
 * 0..1 (gray and CMYK colours converted); the /BS /S style as 1 solid, 2 dashed, 3 beveled,
 * 4 inset, 5 underline, with its dash array (/BS /D, else the fourth entry of /Border, else [3]).
 */
final class BorderStyle {
	double width;
	double red;
	double green;
	double blue;
	int style = 1;
	double[] dashArray = { 3.0D };

	BorderStyle(PDFDict annot) {
		width = 1.0D;
		Object bs = annot.getResolved("/BS");
		Object border = annot.getResolved("/Border");
		// /BS without a numeric /W falls back to /Border's third entry: /Border [0 0 2] gives
		// width 2.
		if (bs instanceof PDFDict && ((PDFDict) bs).getResolved("/W") instanceof Number) {
			width = ((Number) ((PDFDict) bs).getResolved("/W")).doubleValue();
		} else if (border instanceof PDFArray && ((PDFArray) border).size() >= 3
				&& ((PDFArray) border).getResolved(2) instanceof Number) {
			width = ((Number) ((PDFArray) border).getResolved(2)).doubleValue();
		}
		Object dash = null;
		// When /BS is present it decides both the style and the dash. Only without it does /Border
		// decide them, and a fourth entry then makes the style dashed even when that entry is not
		// an array, in which case the dash stays [3].
		if (bs instanceof PDFDict) {
			Object st = ((PDFDict) bs).getResolved("/S");
			style = "/D".equals(st) ? 2 : "/B".equals(st) ? 3 : "/I".equals(st) ? 4 : "/U".equals(st) ? 5 : 1;
			dash = ((PDFDict) bs).getResolved("/D");
		} else if (border instanceof PDFArray && ((PDFArray) border).size() >= 4) {
			dash = ((PDFArray) border).getResolved(3);
			style = 2;
		}
		// An empty dash array gives a dashArray of length 0.
		if (dash instanceof PDFArray) {
			PDFArray d = (PDFArray) dash;
			dashArray = new double[d.size()];
			for (int i = 0; i < dashArray.length; i++) {
				Object o = d.getResolved(i);
				dashArray[i] = o instanceof Number ? ((Number) o).doubleValue() : 0.0D;
			}
		}
		Object c = annot.getResolved("/C");
		if (c instanceof PDFArray) {
			PDFArray a = (PDFArray) c;
			double[] v = new double[a.size()];
			for (int i = 0; i < v.length; i++) {
				Object o = a.getResolved(i);
				v[i] = o instanceof Number ? ((Number) o).doubleValue() : 0.0D;
			}
			if (v.length == 1) {
				red = green = blue = v[0];
			} else if (v.length == 3) {
				red = v[0];
				green = v[1];
				blue = v[2];
			} else if (v.length == 4) {
				// CMYK becomes RGB by multiplying out the black: [0 1 1 0] gives red 1, green 0,
				// blue 0. Arrays of other lengths leave the colour black.
				red = (1 - v[0]) * (1 - v[3]);
				green = (1 - v[1]) * (1 - v[3]);
				blue = (1 - v[2]) * (1 - v[3]);
			}
		}
	}
}
