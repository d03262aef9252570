/*
 * Built either by CMapRegistry for the identity maps, which have no tree, or by parse from an
 * embedded stream. parse fills the byte tree through addRange, which both cidrange and cidchar
 * sections use; a cidchar entry is treated as a range of one code.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * A CMap of a composite font: it turns the bytes of a string into CIDs. tree is a byte tree
 * (each node an Object[256]; a leaf an Integer CID); with no tree, codes are two bytes that are
 * their own CIDs (Identity-H and Identity-V). writingMode is 1 for vertical writing.
 */
final class CMap {
	Object[] tree;
	int writingMode;

	/** A code read from a string: its length in bytes and its CID. */
	static final class CMapMatch {
		final int length;
		final int code;

		CMapMatch(int length, int code) {
			this.length = length;
			this.code = code;
		}
	}

	/** An embedded CMap stream: /WMode, cidrange and cidchar mappings. */
	static CMap parse(String registry, byte[] data) {
		CMap cmap = new CMap();
		cmap.tree = new Object[256];
		ByteInput in = new ByteInput(data, 0, data.length, null);
		PdfParser parser = new PdfParser(null, new CharUtil(null, in), false);
		try {
			while (parser.token.type != CharUtil.EOF) {
				Object obj = parser.readObject();
				// CharUtil interns names and keywords, so == against string literals is a valid
				// comparison here and in the section loops.
				if (obj == "/WMode" && parser.token.type == CharUtil.INT) {
					cmap.writingMode = parser.token.intValue;
				} else if (obj == "begincidrange") {
					while (parser.token.type != CharUtil.EOF && parser.token.value != "endcidrange") {
						Object lo = parser.readObject();
						Object hi = parser.readObject();
						Object cid = parser.readObject();
						if (lo instanceof PDFString && hi instanceof PDFString && cid instanceof Integer) {
							cmap.addRange(((PDFString) lo).value, ((PDFString) hi).value, (Integer) cid);
						}
					}
				} else if (obj == "begincidchar") {
					while (parser.token.type != CharUtil.EOF && parser.token.value != "endcidchar") {
						Object code = parser.readObject();
						Object cid = parser.readObject();
						if (code instanceof PDFString && cid instanceof Integer) {
							String c = ((PDFString) code).value;
							cmap.addRange(c, c, (Integer) cid);
						}
					}
				}
			}
		} finally {
			// Closing in finally releases the parser even when a malformed stream throws in the
			// middle of a section.
			parser.close();
		}
		return cmap;
	}

	/** Maps the codes from lo to hi (of equal length, counting in the last byte) to CIDs from cid. */
	private void addRange(String lo, String hi, int cid) {
		if (lo.isEmpty() || lo.length() != hi.length()) {
			return;
		}
		long from = 0;
		long to = 0;
		for (int i = 0; i < lo.length(); i++) {
			// Codes are read big-endian: <0100> gives 256.
			from = from << 8 | (lo.charAt(i) & 0xff);
			to = to << 8 | (hi.charAt(i) & 0xff);
		}
		// At most 65536 codes are mapped per range, and a lo above hi maps none.
		for (long c = from; c <= to && c - from < 65536; c++) {
			Object[] node = tree;
			// Walks from the most significant byte down to the second-last, making nodes as
			// needed; a leaf already in the way is replaced by a node. Example: <0100>..<0102>
			// from CID 10 sets tree[1][0], tree[1][1] and tree[1][2] to 10, 11 and 12.
			for (int i = lo.length() - 1; i > 0; i--) {
				int b = (int) (c >> (8 * i)) & 0xff;
				if (!(node[b] instanceof Object[])) {
					node[b] = new Object[256];
				}
				node = (Object[]) node[b];
			}
			node[(int) c & 0xff] = Integer.valueOf(cid + (int) (c - from));
		}
	}
}
