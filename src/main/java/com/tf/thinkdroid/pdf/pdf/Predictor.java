/*
 * Sits between a decompressor and its reader: nextRow pulls one row of raw bytes through readRaw,
 * undoes the prediction against prevRow, and readByte and peekByte then hand out that row byte by
 * byte. cur and prevRow carry pixBytes leading zeros, so the left and upper-left values of the
 * first pixel read 0 without bounds checks. Parameters that give no positive size, or a row too
 * large, clear valid.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * Undoes the TIFF (2) and PNG (10-15) predictors of a Flate or LZW stream, one row at a time.
 * prevRow holds the last decoded row (one int a byte, with the bytes of one pixel before it).
 */
final class Predictor {
	final int predictor;
	final int colors;
	final int bitsPerComponent;
	final int columns;
	boolean valid;
	int[] prevRow;
	private final PdfInput source;
	private final int pixBytes;
	private final int rowBytes;
	private int[] row;
	private int rowPos;

	Predictor(PdfInput source, int predictor, int colors, int bitsPerComponent, int columns) {
		this.source = source;
		this.predictor = predictor;
		this.colors = colors;
		this.bitsPerComponent = bitsPerComponent;
		this.columns = columns;
		long bits = (long) columns * colors * bitsPerComponent;
		// With 100 columns, 3 colors and 8 bits, a row is 2400 bits, so rowBytes is 300 and
		// pixBytes is 3.
		valid = columns > 0 && colors > 0 && bitsPerComponent > 0 && bits < Integer.MAX_VALUE / 2;
		// The pixel size rounds up to whole bytes, so 1-bit gray still gives a pixBytes of 1.
		pixBytes = (colors * bitsPerComponent + 7) >> 3;
		rowBytes = (int) ((bits + 7) >> 3);
		prevRow = new int[valid ? rowBytes + pixBytes : 0];
		row = new int[0];
	}

	int readByte() {
		if (rowPos >= row.length && !nextRow()) {
			return -1;
		}
		return row[rowPos++];
	}

	int peekByte() {
		if (rowPos >= row.length && !nextRow()) {
			return -1;
		}
		return row[rowPos];
	}

	private boolean nextRow() {
		// With PNG predictors (10 and up), each row starts with its own type byte, which chooses
		// the filter for that row; TIFF rows have no such byte.
		int type = predictor >= 10 ? source.readRaw() : 2;
		if (type == -1) {
			return false;
		}
		int[] cur = new int[rowBytes + pixBytes];
		for (int i = 0; i < rowBytes; i++) {
			int b = source.readRaw();
			if (b == -1) {
				// A short last row is kept and padded with zeros; a row with no data bytes ends
				// the stream.
				if (i == 0) {
					return false;
				}
				break;
			}
			cur[pixBytes + i] = b;
		}
		for (int i = pixBytes; i < cur.length; i++) {
			int left = cur[i - pixBytes];
			int up = prevRow[i];
			int upLeft = prevRow[i - pixBytes];
			int x = cur[i];
			// For the Up filter, an upper byte of 200 and a raw byte of 100 give 300 & 0xff = 44.
			switch (predictor >= 10 ? type : -1) {
			case 1: x += left; break;
			case 2: x += up; break;
			// Average adds the floor of the mean of left and up.
			case 3: x += (left + up) >> 1; break;
			case 4: {
				int p = left + up - upLeft;
				int pa = Math.abs(p - left);
				int pb = Math.abs(p - up);
				int pc = Math.abs(p - upLeft);
				// Paeth takes the neighbour nearest to left + up - upLeft, and ties go to left,
				// then to up.
				x += pa <= pb && pa <= pc ? left : pb <= pc ? up : upLeft;
				break;
			}
			// With TIFF, other bit depths pass through unchanged.
			case -1:
				// TIFF predictor 2, 8-bit components: each byte adds the same component of the pixel before
				if (bitsPerComponent == 8) {
					x += left;
				}
				break;
			default:
				break;
			}
			cur[i] = x & 0xff;
		}
		// The padded row becomes prevRow, so the next row's up and upLeft line up by index; its
		// padding stays 0 because only indices from pixBytes on are written.
		prevRow = cur;
		row = new int[rowBytes];
		System.arraycopy(cur, pixBytes, row, 0, rowBytes);
		rowPos = 0;
		return true;
	}
}
