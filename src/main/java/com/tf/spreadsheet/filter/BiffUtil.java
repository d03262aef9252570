/*
 * Holds static conversions from BIFF record values to the workbook's: colour indexes and the
 * horizontal and vertical alignment of differential formats.
 */
package com.tf.spreadsheet.filter;

/**
 * Conversions between the values of BIFF records and the workbook's.
 */
public class BiffUtil {

	public BiffUtil(boolean xlsx) {
	}

	/**
	 * @param icv a colour index of a BIFF record: 0-7 the fixed colours, 8-63 the palette, 0x40
	 *            and up (0x7FFF too) automatic
	 * @return the workbook colour index (BiffPalette)
	 */
	public static byte toColorIndex(short icv) {
		// Negative shorts, 0x7FFF and anything above 0x41 fall back to 0x38, the automatic
		// foreground.
		if (icv < 0 || icv > 0x41) {
			return 0x38;
		}
		// The fixed colours are the first 8 of the default palette.
		return (byte) (icv < 8 ? icv : icv - 8);
	}

	/**
	 * @param flags the horizontal alignment as cell format flags hold it: one of bits 23 (left) to
	 *            29 (distributed), none for general
	 * @return the alignment as a differential format holds it (0 general, 1 left ... 7 distributed)
	 */
	public static int toDxfHorizontalAlignment(int flags) {
		int bits = (flags >> 23) & 0x7F;
		// The lowest set bit decides: bit 23 alone gives 1 (left) and bit 29 alone gives 7
		// (distributed). With no bit set the answer is 0 (general).
		return bits == 0 ? 0 : Integer.numberOfTrailingZeros(bits) + 1;
	}

	/**
	 * @param vertical the vertical alignment of a cell format
	 * @return the alignment as a differential format holds it
	 */
	public static int toDxfVerticalAlignment(int vertical) {
		// Only the low 3 bits are kept, so the answer is always 0 to 7.
		return vertical & 0x07;
	}
}
