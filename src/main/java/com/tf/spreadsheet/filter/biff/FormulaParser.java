package com.tf.spreadsheet.filter.biff;

import com.tf.spreadsheet.doc.Workbook;

/**
 * Turns a formula as a BIFF record stores it into the formula bytes of the workbook: the 2-byte
 * token length, the tokens, then the data of their array constants.
 */
public class FormulaParser {

	private final boolean isBIFF7;

	public FormulaParser(Workbook book, boolean isBIFF7) {
		this.isBIFF7 = isBIFF7;
	}

	/**
	 * @param buf the record bytes
	 * @param offset where the 2-byte token length starts
	 * @param length how many bytes of the record may belong to the formula, from offset on
	 * @return the formula bytes, or null when there is no formula
	 */
	public byte[] parse(byte[] buf, int offset, int length) {
		int max = Math.min(length, buf.length - offset);
		if (max < 2) {
			return null;
		}
		int cce = (buf[offset] & 0xFF) | (buf[offset + 1] & 0xFF) << 8;
		if (cce == 0 || cce + 2 > max) {
			return null;
		}
		// The tokens come first; array constants keep their data after them.
		byte[] formula = new byte[hasArray(buf, offset + 2, cce) ? max : cce + 2];
		System.arraycopy(buf, offset, formula, 0, formula.length);
		return formula;
	}

	/** @return whether the tokens hold an array constant (ptgArray), whose data follows them */
	private boolean hasArray(byte[] buf, int start, int cce) {
		int p = start;
		int end = start + cce;
		while (p < end) {
			int ptg = buf[p] & 0xFF;
			if (ptg == 0x20 || ptg == 0x40 || ptg == 0x60) {
				return true;
			}
			int size = tokenSize(buf, p, isBIFF7);
			if (size <= 0) {
				// An unknown token: keep all the bytes, so nothing after it is lost.
				return true;
			}
			p += size;
		}
		return false;
	}

	/**
	 * @return the size of the token at p (for ptgArray, without its data after the tokens), or 0
	 *         when it is not known
	 */
	public static int tokenSize(byte[] buf, int p, boolean isBIFF7) {
		int ptg = buf[p] & 0xFF;
		if (ptg == 0x19) { // ptgAttr
			int options = buf[p + 1] & 0xFF;
			int data = (buf[p + 2] & 0xFF) | (buf[p + 3] & 0xFF) << 8;
			return (options & 0x04) != 0 ? 4 + 2 * (data + 1) : 4; // a choose holds its jump table
		}
		if (ptg == 0x17) { // ptgStr
			int cch = buf[p + 1] & 0xFF;
			if (isBIFF7) {
				return 2 + cch;
			}
			return 3 + ((buf[p + 2] & 0x01) != 0 ? 2 * cch : cch);
		}
		if (ptg == 0x18 || ptg == 0x00) {
			return 0;
		}
		if (ptg < 0x20) {
			switch (ptg) {
			case 0x01: case 0x02: return 5; // ptgExp, ptgTbl
			case 0x1C: case 0x1D: return 2; // ptgErr, ptgBool
			case 0x1E: return 3; // ptgInt
			case 0x1F: return 9; // ptgNum
			default: return ptg >= 0x03 && ptg <= 0x16 ? 1 : 0; // operators, ptgParen, ptgMissArg
			}
		}
		switch (ptg & 0x1F) {
		case 0x00: return 8; // ptgArray
		case 0x01: return 3; // ptgFunc
		case 0x02: return 4; // ptgFuncVar
		case 0x03: return isBIFF7 ? 15 : 5; // ptgName
		case 0x04: return isBIFF7 ? 4 : 5; // ptgRef
		case 0x05: return isBIFF7 ? 7 : 9; // ptgArea
		case 0x06: return 7; // ptgMemArea
		case 0x07: return 7; // ptgMemErr
		case 0x08: return 7; // ptgMemNoMem
		case 0x09: return 3; // ptgMemFunc
		case 0x0A: return isBIFF7 ? 4 : 5; // ptgRefErr
		case 0x0B: return isBIFF7 ? 7 : 9; // ptgAreaErr
		case 0x0C: return isBIFF7 ? 4 : 5; // ptgRefN
		case 0x0D: return isBIFF7 ? 7 : 9; // ptgAreaN
		case 0x19: return isBIFF7 ? 25 : 7; // ptgNameX
		case 0x1A: return isBIFF7 ? 18 : 7; // ptgRef3d
		case 0x1B: return isBIFF7 ? 21 : 11; // ptgArea3d
		case 0x1C: return isBIFF7 ? 18 : 7; // ptgRefErr3d
		case 0x1D: return isBIFF7 ? 21 : 11; // ptgAreaErr3d
		default: return 0;
		}
	}
}
