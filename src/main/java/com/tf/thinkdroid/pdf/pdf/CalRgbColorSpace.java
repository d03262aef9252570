/*
 * Builds a three-component calibrated RGB color space from a PDF array whose second element is a
 * dictionary, and converts component values to colors. parse is the entry point. It starts from an
 * instance whose defaults are white point 1, black point 0, gammas 1 and the constructor's
 * identity matrix, then overwrites only the entries the dictionary supplies in the expected shape.
 * toColor maps each input component on its own through the inherited toColorComponent, and clone
 * produces an independent copy.
 */
package com.tf.thinkdroid.pdf.pdf;

final class CalRgbColorSpace extends ColorSpace {
	private double[] matrix = new double[9];
	private double whitePointZ = 1.0D;
	private double whitePointY = 1.0D;
	private double whitePointX = 1.0D;
	private double blackPointZ = 0.0D;
	private double blackPointY = 0.0D;
	private double blackPointX = 0.0D;
	private double gammaB = 1.0D;
	private double gammaG = 1.0D;
	private double gammaR = 1.0D;

	/**
	 * Returns null after logging when element 1 is not a dictionary; any other malformed entry is
	 * tolerated. WhitePoint, BlackPoint and Gamma count only as arrays of exactly three items, and
	 * inside them a non-numeric item keeps its default. For example, [0.95 /Foo 1.09] sets X and Z
	 * but leaves Y at 1.0.
	 */
	static ColorSpace parse(PDFArray array) {
		Object obCS = array.getResolved(1);
		if (!(obCS instanceof PDFDict)) {
			PdfLog.logError(-1, "Bad CalRGB color space");
			return null;
		}

		CalRgbColorSpace cs = new CalRgbColorSpace();
		PDFDict dict = (PDFDict) obCS;

		Object obWP = dict.getResolved("/WhitePoint");
		PDFArray wpArr;
		if ((obWP instanceof PDFArray)) {
			wpArr = (PDFArray) obWP;
			if (wpArr.items.size() == 3) {
				Object obWPX = wpArr.getResolved(0);
				if ((obWPX instanceof Number)) {
					cs.whitePointX = ((Number) obWPX).doubleValue();
				}
				Object obWPY = wpArr.getResolved(1);
				if ((obWPY instanceof Number)) {
					cs.whitePointY = ((Number) obWPY).doubleValue();
				}
				Object obWPZ = wpArr.getResolved(2);
				if ((obWPZ instanceof Number)) {
					cs.whitePointZ = ((Number) obWPZ).doubleValue();
				}
			}
		}

		Object obBP = dict.getResolved("/BlackPoint");
		PDFArray bpArr;
		if ((obBP instanceof PDFArray)) {
			bpArr = (PDFArray) obBP;
			if (bpArr.items.size() == 3) {
				Object obBPX = bpArr.getResolved(0);
				if ((obBPX instanceof Number)) {
					cs.blackPointX = ((Number) obBPX).doubleValue();
				}
				Object obBPY = bpArr.getResolved(1);
				if ((obBPY instanceof Number)) {
					cs.blackPointY = ((Number) obBPY).doubleValue();
				}
				Object obBPZ = bpArr.getResolved(2);
				if ((obBPZ instanceof Number)) {
					cs.blackPointZ = ((Number) obBPZ).doubleValue();
				}
			}
		}

		Object obGamma = dict.getResolved("/Gamma");
		PDFArray gammaArr;
		if ((obGamma instanceof PDFArray)) {
			gammaArr = (PDFArray) obGamma;
			if (gammaArr.items.size() == 3) {
				Object obGammaR = gammaArr.getResolved(0);
				if ((obGammaR instanceof Number)) {
					cs.gammaR = ((Number) obGammaR).doubleValue();
				}
				Object obGammaG = gammaArr.getResolved(1);
				if ((obGammaG instanceof Number)) {
					cs.gammaG = ((Number) obGammaG).doubleValue();
				}
				Object obGammaB = gammaArr.getResolved(2);
				if ((obGammaB instanceof Number)) {
					cs.gammaB = ((Number) obGammaB).doubleValue();
				}
			}
		}

		Object obMatrix = dict.getResolved("/Matrix");
		PDFArray matrixArr;
		if ((obMatrix instanceof PDFArray)) {
			matrixArr = (PDFArray) obMatrix;
			// Only a full nine-entry Matrix is read, so a shorter array is ignored entirely, and a
			// non-numeric slot keeps the constructor's identity value.
			if (matrixArr.items.size() == 9) {
				for (int i = 0; i < 9; i++) {
					Object obMatrixVal = matrixArr.getResolved(i);
					if ((obMatrixVal instanceof Number)) {
						cs.matrix[i] = ((Number) obMatrixVal).doubleValue();
					}
				}
			}
		}

		return cs;
	}

	/**
	 * Seeds the identity matrix with ones at indices 0, 4 and 8, which parse keeps unless a valid
	 * Matrix replaces it.
	 */
	CalRgbColorSpace() {
		this.matrix[0] = 1.0D;
		this.matrix[1] = 0.0D;
		this.matrix[2] = 0.0D;
		this.matrix[3] = 0.0D;
		this.matrix[4] = 1.0D;
		this.matrix[5] = 0.0D;
		this.matrix[6] = 0.0D;
		this.matrix[7] = 0.0D;
		this.matrix[8] = 1.0D;
	}

	@Override
	final int getComponentCount() {
		return 3;
	}

	@Override
	final ColorValue toColor(FixedValues in) {
		// values[0] to values[2] are read as red, green and blue.
		return new ColorValue(toColorComponent(in.values[0]), toColorComponent(in.values[1]),
						toColorComponent(in.values[2]));
	}

	@Override
	final int getDefaultComponentCount() {
		return 3;
	}

	@Override
	final FixedValues newValueBuffer() {
		return new FixedValues();
	}

	@Override
	public final Object clone() {
		CalRgbColorSpace inSpace = new CalRgbColorSpace();
		inSpace.whitePointX = this.whitePointX;
		inSpace.whitePointY = this.whitePointY;
		inSpace.whitePointZ = this.whitePointZ;
		inSpace.blackPointX = this.blackPointX;
		inSpace.blackPointY = this.blackPointY;
		inSpace.blackPointZ = this.blackPointZ;
		inSpace.gammaR = this.gammaR;
		inSpace.gammaG = this.gammaG;
		inSpace.gammaB = this.gammaB;
		// The matrix array is cloned so the copy never shares it with the original; every other
		// field is a primitive.
		inSpace.matrix = this.matrix.clone();
		return inSpace;
	}
}
