/*
 * Turns a string object's raw bytes into text. It uses UTF-16BE when the first two chars are a
 * byte order mark, and the static table otherwise.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * PDFDocEncoding, the single-byte encoding of text strings without a byte order mark: table maps
 * each byte to its Unicode character (Latin-1 apart from the accents at 0x18-0x1F and the
 * punctuation and letters at 0x80-0xA0).
 */
public final class PDFDocEncoding {
	public static final char[] table = new char[256];

	static {
		// Starts as identity, so every byte not overwritten below maps to the same code point.
		for (int i = 0; i < 256; i++) {
			table[i] = (char) i;
		}
		char[] accents = { '\u02d8', '\u02c7', '\u02c6', '\u02d9', '\u02dd', '\u02db', '\u02da', '\u02dc' };
		System.arraycopy(accents, 0, table, 0x18, accents.length);
		char[] high = { '\u2022', '\u2020', '\u2021', '\u2026', '\u2014', '\u2013', '\u0192', '\u2044',
				'\u2039', '\u203a', '\u2212', '\u2030', '\u201e', '\u201c', '\u201d', '\u2018', '\u2019',
				'\u201a', '\u2122', '\ufb01', '\ufb02', '\u0141', '\u0152', '\u0160', '\u0178', '\u017d',
				'\u0131', '\u0142', '\u0153', '\u0161', '\u017e', '\ufffd', '\u20ac' };
		// The 33 entries fill 0x80 through 0xA0.
		System.arraycopy(high, 0, table, 0x80, high.length);
	}

	private PDFDocEncoding() {
	}

	/** The text of a string object: UTF-16BE after a byte order mark, else PDFDocEncoding. */
	public static String decode(String raw) {
		if (raw.length() >= 2 && raw.charAt(0) == 0xfe && raw.charAt(1) == 0xff) {
			StringBuilder sb = new StringBuilder(raw.length() / 2);
			// Reads big-endian pairs and drops a trailing odd byte, so fe ff 00 41 42 decodes to
			// "A".
			for (int i = 2; i + 1 < raw.length(); i += 2) {
				sb.append((char) ((raw.charAt(i) & 0xff) << 8 | (raw.charAt(i + 1) & 0xff)));
			}
			return sb.toString();
		}
		StringBuilder sb = new StringBuilder(raw.length());
		for (int i = 0; i < raw.length(); i++) {
			// Masking keeps any char above 255 inside the table's bounds.
			sb.append(table[raw.charAt(i) & 0xff]);
		}
		return sb.toString();
	}
}
