package com.tf.spreadsheet.filter;

/**
 * How the colour and line indexes of a BIFF file map to the workbook's. The workbook keeps the
 * BIFF palette order (ColorTable), so the 56 changeable colours of a file, counted from 0, are its
 * indexes 8 to 63.
 */
public final class BiffPalette {

	/** workbook colour index of each changeable palette colour of a file */
	public static final int[] colorIndexMap = new int[56];

	/** the same, for the indexed colours of an OOXML style part */
	public static final byte[] paletteIndex = new byte[56];

	/** chart line weight of each BIFF line weight, from -1 (hairline) to 2 (wide) */
	public static final byte[] lineWeights = { -1, 0, 1, 2 };

	static {
		for (int i = 0; i < 56; i++) {
			colorIndexMap[i] = i + 8;
			paletteIndex[i] = (byte) (i + 8);
		}
	}

	private BiffPalette() {
	}
}
