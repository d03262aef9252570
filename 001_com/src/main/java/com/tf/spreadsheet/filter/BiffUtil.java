package com.tf.spreadsheet.filter;

/**
 * Conversions between the values of BIFF records and the workbook's.
 */
public class BiffUtil {

	public BiffUtil(boolean xlsx) {
	}

	/**
	 * @param icv a colour index of a BIFF record (0x7FFF or 0x40 and up: automatic)
	 * @return the workbook colour index
	 */
	public static byte toColorIndex(short icv) {
		if (icv < 0 || icv > 0x41) {
			return 0x40;
		}
		return (byte) icv;
	}

	/**
	 * @param flags the horizontal alignment as cell format flags hold it (bits 23-29)
	 * @return the alignment as a differential format holds it
	 */
	public static int toDxfHorizontalAlignment(int flags) {
		return (flags >> 23) & 0x07;
	}

	/**
	 * @param vertical the vertical alignment of a cell format
	 * @return the alignment as a differential format holds it
	 */
	public static int toDxfVerticalAlignment(int vertical) {
		return vertical & 0x07;
	}
}
