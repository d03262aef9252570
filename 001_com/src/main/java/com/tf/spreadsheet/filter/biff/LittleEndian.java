package com.tf.spreadsheet.filter.biff;

/**
 * Reads little-endian numbers from bytes.
 */
final class LittleEndian {

	private LittleEndian() {
	}

	static int getUShort(byte[] b, int p) {
		return (b[p] & 0xFF) | (b[p + 1] & 0xFF) << 8;
	}

	static int getInt(byte[] b, int p) {
		return (b[p] & 0xFF) | (b[p + 1] & 0xFF) << 8 | (b[p + 2] & 0xFF) << 16 | (b[p + 3] & 0xFF) << 24;
	}

	static long getLong(byte[] b, int p) {
		return (getInt(b, p) & 0xFFFFFFFFL) | ((long) getInt(b, p + 4)) << 32;
	}
}
