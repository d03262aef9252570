/*
 * Holds static mapping tables shared by the file filters. Each table is filled once in the static
 * initializer and is public and mutable.
 */
package com.tf.spreadsheet.filter;

/**
 * How the colour and line indexes of a BIFF file map to the workbook's. The workbook counts the 56
 * changeable palette colours from 0 (a file's indexes 8 to 63), then 0x38 for the automatic
 * foreground (a file's 0x40) and 0x39 for the automatic background (0x41).
 */
public final class BiffPalette {

	/** workbook colour index of each changeable palette colour of a file */
	public static final int[] colorIndexMap = new int[56];

	/** the same, for the indexed colours of an OOXML style part */
	public static final byte[] paletteIndex = new byte[56];

	/** chart line weight of each BIFF line weight, from -1 (hairline) to 2 (wide) */
	public static final byte[] lineWeights = { -1, 0, 1, 2 };

	static {
		// Both maps start as the identity: the file's palette colour i (file index i + 8) becomes
		// workbook index i, so file index 10 maps to 2.
		for (int i = 0; i < 56; i++) {
			colorIndexMap[i] = i;
			paletteIndex[i] = (byte) i;
		}
	}

	private BiffPalette() {
	}
}
