/*
 * Codes index an array of unit arrays directly, and the array grows on demand. parse fills it
 * through set, which stores only non-empty results. The map is read with getMapping for the full
 * text or mapCode for the first unit.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * Maps character codes to the Unicode text they stand for (a font's /ToUnicode map): each code
 * to one or more UTF-16 code units.
 */
public final class CharCodeMap {
	int[][] mappings;

	CharCodeMap(int size) {
		mappings = new int[size][];
	}

	/** Copies the code units of code into out and returns how many there are (0 if none). */
	int getMapping(int code, int[] out) {
		// Out-of-range or unmapped codes give 0. At most out.length units are copied, so longer
		// text is cut short.
		if (code < 0 || code >= mappings.length || mappings[code] == null) {
			return 0;
		}
		int n = Math.min(out.length, mappings[code].length);
		System.arraycopy(mappings[code], 0, out, 0, n);
		return n;
	}

	void setMapping(int code, int[] values, int len) {
		if (code < 0) {
			return;
		}
		// Grows to the larger of code + 1 and twice the size: with 256 slots, code 300 gives 512
		// and code 1000 gives 1001.
		if (code >= mappings.length) {
			int[][] grown = new int[Math.max(code + 1, mappings.length * 2)][];
			System.arraycopy(mappings, 0, grown, 0, mappings.length);
			mappings = grown;
		}
		// The units are copied, so the caller may reuse values afterwards.
		int[] v = new int[len];
		System.arraycopy(values, 0, v, 0, len);
		mappings[code] = v;
	}

	/** The first code unit of code's text, or the code itself when it has none. */
	public int mapCode(int code) {
		return code >= 0 && code < mappings.length && mappings[code] != null && mappings[code].length > 0
				? mappings[code][0] : code;
	}

	/** Reads a ToUnicode CMap: its bfchar and bfrange sections. */
	static CharCodeMap parse(PdfInput stream, int size) {
		CharCodeMap map = new CharCodeMap(size);
		// Rewinds first, so a stream that has already been read is parsed from its start.
		stream.rewind();
		PdfParser parser = new PdfParser(null, new CharUtil(null, stream), false);
		try {
			while (parser.token.type != CharUtil.EOF) {
				Object obj = parser.readObject();
				if (obj == "beginbfchar") {
					// The loop stops at the section's end keyword; == works because CharUtil
					// interns keywords.
					while (parser.token.type != CharUtil.EOF && parser.token.value != "endbfchar") {
						Object src = parser.readObject();
						Object dst = parser.readObject();
						if (src instanceof PDFString && dst instanceof PDFString) {
							map.set(code((PDFString) src), units(((PDFString) dst).value));
						}
					}
				} else if (obj == "beginbfrange") {
					while (parser.token.type != CharUtil.EOF && parser.token.value != "endbfrange") {
						Object lo = parser.readObject();
						Object hi = parser.readObject();
						Object dst = parser.readObject();
						if (!(lo instanceof PDFString) || !(hi instanceof PDFString)) {
							continue;
						}
						int from = code((PDFString) lo);
						// A range covers at most 65537 codes, from through from + 65536.
						int to = Math.min(code((PDFString) hi), from + 65536);
						for (int c = from; c <= to; c++) {
							if (dst instanceof PDFString) {
								// units is called anew for each code, so each code gets its own
								// array to increment. For example, <0041> <0043> <0061> maps 0x41,
								// 0x42 and 0x43 to 0x61, 0x62 and 0x63.
								int[] u = units(((PDFString) dst).value);
								// the last unit counts up through the range
								u[u.length - 1] += c - from;
								map.set(c, u);
							} else if (dst instanceof PDFArray && c - from < ((PDFArray) dst).size()) {
								// With an array destination, each code takes the entry at its
								// offset; codes past the array's end get none.
								Object d = ((PDFArray) dst).getResolved(c - from);
								if (d instanceof PDFString) {
									map.set(c, units(((PDFString) d).value));
								}
							}
						}
					}
				}
			}
		} finally {
			parser.close();
		}
		return map;
	}

	private void set(int code, int[] u) {
		if (u.length > 0) {
			setMapping(code, u, u.length);
		}
	}

	private static int code(PDFString s) {
		int c = 0;
		// Reads up to four bytes, big-endian, and ignores any later bytes: <0102> gives 258.
		for (int i = 0; i < s.value.length() && i < 4; i++) {
			c = c << 8 | (s.value.charAt(i) & 0xff);
		}
		return c;
	}

	/** The UTF-16BE bytes of a destination string as code units. */
	private static int[] units(String bytes) {
		// Pairs of bytes make units, and an odd last byte is dropped, except that a lone byte maps
		// to itself. For example, <00410042> gives 0x41 and 0x42, and <41> gives 0x41.
		int n = bytes.length() / 2;
		if (n == 0) {
			return bytes.length() == 1 ? new int[] { bytes.charAt(0) & 0xff } : new int[0];
		}
		int[] u = new int[n];
		for (int i = 0; i < n; i++) {
			u[i] = (bytes.charAt(2 * i) & 0xff) << 8 | (bytes.charAt(2 * i + 1) & 0xff);
		}
		return u;
	}
}
