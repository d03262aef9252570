/*
 * Builds a composite font from a PDF Type 0 dictionary and its first descendant font, then answers
 * per-character metric queries. The constructor works in a fixed order: descendant subtype, font
 * descriptor, CIDSystemInfo registry, Unicode mapping, code CMap from Encoding, and CIDToGIDMap
 * for type 11. It then reads horizontal (DW, W) and vertical (DW2, W2) metrics into a GlyphMetrics
 * whose range arrays end up sorted by first code. fillCharInfo decodes one code from a byte string
 * and fills its Unicode values, advance and vertical origin. getCharWidths applies the same width
 * lookup to codes that are already decoded, and both binary-search the sorted ranges.
 */
package com.tf.thinkdroid.pdf.pdf;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public final class Type0Font extends FontProgram {
	private static final class VerticalWidthComparator implements Comparator {
		@Override
		public final int compare(Object a, Object b) {
			VerticalWidth wa = (VerticalWidth) a;
			VerticalWidth wb = (VerticalWidth) b;
			return wa.firstCode - wb.firstCode;
		}
	}

	/**
	 * One W2 entry: codes firstCode through lastCode share one vertical advance and one glyph
	 * origin.
	 */
	private static final class VerticalWidth {

		int firstCode;
		int lastCode;
		int verticalAdvance;
		int originX;
		int originY;

		VerticalWidth(int firstCode, int lastCode, int verticalAdvance, int xOrigin, int yOrigin) {
			this.firstCode = firstCode;
			this.lastCode = lastCode;
			this.verticalAdvance = verticalAdvance;
			this.originX = xOrigin;
			this.originY = yOrigin;
		}
	}

	/**
	 * The arrays are filled only up to their count fields and may hold null slots beyond them. The
	 * defaults apply to any code that no range covers: width 1000, vertical advance -1000 and
	 * vertical origin y 880.
	 */
	private static final class GlyphMetrics {
		int defaultWidth = 1000;
		int verticalAdvance = -1000;
		int verticalOriginY = 880;
		Width[] widths = null;
		int widthCount = 0;
		VerticalWidth[] verticalWidths = null;
		int verticalWidthCount = 0;
	}

	/**
	 * One W entry: codes firstCode through lastCode, inclusive, share one horizontal width.
	 */
	private static final class Width {

		int firstCode;
		int lastCode;
		int width;

		Width(int firstCode, int lastCode, int width) {
			this.firstCode = firstCode;
			this.lastCode = lastCode;
			this.width = width;
		}
	}

	private static final class WidthComparator implements Comparator {
		@Override
		public final int compare(Object a, Object b) {
			Width wa = (Width) a;
			Width wb = (Width) b;
			return wa.firstCode - wb.firstCode;
		}
	}

	private CMap cmap;
	private GlyphMetrics metrics;
	/**
	 * Glyph ids indexed by CID, read from a CIDToGIDMap stream; null when the map is /Identity or
	 * absent.
	 */
	int[] cidToGid;
	/**
	 * Count of entries written into cidToGid; after construction it equals cidToGid.length.
	 */
	int gidIndex;
	private String fontName;
	private boolean isIpaMincho;

	Type0Font(XRefTable obResolver, IndirectRef ref, String name, PDFDict dict) {
		super(ref, name);

		this.descent = -350;
		this.ascent = 950;
		this.fontBBox[0] = 0.0f;
		this.fontBBox[1] = 0.0f;
		this.fontBBox[2] = 0.0f;
		this.fontBBox[3] = 0.0f;

		cmap = null;
		metrics = new GlyphMetrics();
		cidToGid = null;
		gidIndex = 0;

		this.fontName = name;
		this.isIpaMincho = false;

		Object fonts = dict.getResolved("/DescendantFonts");
		if (!(fonts instanceof PDFArray)) {
			throw new SyntaxException("Missing DescendantFonts entry in Type 0 font");
		}

		// Only the first descendant is used, and a missing array or a non-dictionary first entry
		// throws SyntaxException.
		Object entry = ((PDFArray) fonts).getResolved(0);
		if (!(entry instanceof PDFDict)) {
			throw new SyntaxException("Bad descendant font in Type 0 font");
		}

		PDFDict descendant = (PDFDict) entry;
		Object subtype = descendant.getResolved("/Subtype");
		if (subtype == null) {
			throw new SyntaxException("Missing Subtype entry in Type 0 descendant font");
		}
		// Compared by reference with ==, so a match needs the same String instance as the literal;
		// any other subtype throws.
		if (subtype == "/CIDFontType0") {
			this.fontType = 8;
		} else if (subtype == "/CIDFontType2") {
			this.fontType = 11;
		} else {
			throw new SyntaxException("Unknown Type 0 descendant font type '" + (subtype instanceof String ? (String) subtype : "???") + "'");
		}

		readFontDescriptor(obResolver, descendant);
		prepareFont();

		Object sysInfo = descendant.getResolved("/CIDSystemInfo");
		if (!(sysInfo instanceof PDFDict)) {
			throw new SyntaxException("Missing CIDSystemInfo dictionary in Type 0 descendant font");
		}

		PDFDict sysInfoDict = (PDFDict) sysInfo;
		Object registryObj = sysInfoDict.getResolved("/Registry");
		Object orderingObj = sysInfoDict.getResolved("/Ordering");
		if ((!(registryObj instanceof PDFString)) || (!(orderingObj instanceof PDFString))) {
			throw new SyntaxException("Invalid CIDSystemInfo dictionary in Type 0 descendant font");
		}

		// Registry and ordering are joined with a hyphen, so Adobe and Japan1 give Adobe-Japan1.
		// Interning lets the != tests below compare by reference.
		String registry = ((PDFString) registryObj).value + "-" + ((PDFString) orderingObj).value;
		registry = registry.intern();

		// An embedded ToUnicode map wins. Otherwise the registry's CID-to-Unicode table is used,
		// except for Adobe-Identity and Adobe-UCS, which get none here.
		this.toUnicodeMap = readToUnicodeMap(dict, 16, null);
		if ((this.toUnicodeMap == null) && (registry != "Adobe-Identity")
						&& (registry != "Adobe-UCS")) {
			this.toUnicodeMap = CMapRegistry.instance.getCidToUnicode(registry, (IndirectRef) null);
		}

		// With a unicodeMapKey, each existing mapping is chained through the named map: its first
		// value is looked up again and, if that yields anything, replaces the whole entry. Without
		// an existing map, the named map is used as it is.
		if (this.unicodeMapKey != null) {
			CharCodeMap toUnicode = CMapRegistry.instance.getUnicodeMap(this.unicodeMapKey);
			if (toUnicode != null) {
				if (this.toUnicodeMap != null) {
					int[] code = new int[8];
					for (int i = 0; i < this.toUnicodeMap.mappings.length; i++) {
						if (this.toUnicodeMap.getMapping(i, code) > 0) {
							int len = toUnicode.getMapping(code[0], code);
							if (len > 0) {
								this.toUnicodeMap.setMapping(i, code, len);
							}

						}

					}

				} else {
					this.toUnicodeMap = toUnicode;
				}
			}
		}

		// A name Encoding selects a predefined CMap for the registry, falling back to Identity-V
		// for an unknown name ending in -V. A stream Encoding is read whole and parsed as an
		// embedded CMap.
		Object encoding = dict.getResolved("/Encoding");
		if ((encoding instanceof String) && ((String) encoding).startsWith("/")) {
			String cmapName = ((String) encoding).substring(1);
			this.cmap = CMapRegistry.instance.getCMap(registry, cmapName);
			if ((this.cmap == null) && (cmapName.endsWith("-V"))) {
				this.cmap = CMapRegistry.instance.getCMap(registry, "Identity-V");
			}
		} else if ((encoding instanceof PdfInput)) {
			((PdfInput) encoding).rewind();
			// read the whole stream, doubling the buffer while it keeps filling up
			byte[] buf = new byte[2048];
			// Each pass asks for exactly the free half of the buffer, and a short read, including
			// 0 or -1, ends the loop. A 3000-byte stream reads 2048, grows to 4096, then gets 952
			// of the 2048 requested and stops with totalLen 3000.
			int readLen = 2048;
			int bufSize = 2048;
			int totalLen = 0;
			try {
				while (true) {
					int len = ((PdfInput) encoding).read(buf, totalLen, readLen);
					if (len > 0) {
						totalLen += len;
					}
					if (len < readLen)
						break;
					byte[] newBuf = new byte[bufSize + bufSize];
					System.arraycopy(buf, 0, newBuf, 0, totalLen);
					buf = newBuf;
					readLen = bufSize;
					bufSize += bufSize;
				}
			} catch (IOException e) {
				// keep whatever was read before the error
			}

			byte[] cmapData = new byte[totalLen];
			System.arraycopy(buf, 0, cmapData, 0, totalLen);

			((PdfInput) encoding).close();
			this.cmap = CMap.parse(registry, cmapData);
		}

		// The name /Identity or a missing entry leaves cidToGid null; any other non-stream value
		// is logged.
		if (this.fontType == 11) {
			Object obj = descendant.getResolved("/CIDToGIDMap");
			if ((obj instanceof PdfInput)) {
				((PdfInput) obj).rewind();

				byte[] buf = new byte[1024];
				int bufSize = 1024;
				int readLen = 1024;
				int totalLen = 0;
				try {
					while (true) {
						int len = ((PdfInput) obj).read(buf, totalLen, readLen);
						if (len > 0) {
							totalLen += len;
						}
						if (len < readLen)
							break;
						byte[] newBuf = new byte[bufSize + bufSize];
						System.arraycopy(buf, 0, newBuf, 0, totalLen);
						buf = newBuf;
						readLen = bufSize;
						bufSize += bufSize;
					}
				} catch (IOException e) {
					// keep whatever was read before the error
				}

				// big-endian 16-bit glyph ids
				this.cidToGid = new int[totalLen / 2];
				// For example, bytes 0x01 0x2C give 300; a trailing odd byte is dropped.
				for (int i = 0; i + 1 < totalLen; i += 2) {
					this.cidToGid[(this.gidIndex++)] = ((buf[i] & 0xFF) << 8) + (buf[(i + 1)] & 0xFF);
				}

				((PdfInput) obj).close();
			} else if ((obj != "/Identity") && (obj != null)) {
				PdfLog.logError(-1, "Invalid CIDToGIDMap entry in CID font");
			}
		}

		// DW is honoured only as an Integer; a real number keeps the default of 1000.
		Object obj = descendant.getResolved("/DW");
		if ((obj instanceof Integer)) {
			this.metrics.defaultWidth = ((Integer) obj).intValue();
		}

		// W mixes two forms. "first last width" gives one range, and "first [w1 w2 ...]" gives one
		// single-code range per width, with consecutive codes. Anything else is logged and skipped
		// one element at a time, so parsing picks up again at the next usable pair.
		obj = descendant.getResolved("/W");
		if ((obj instanceof PDFArray)) {
			PDFArray wArr = (PDFArray) obj;
			int i = 0;
			int n = 0;
			while (i + 1 < wArr.items.size()) {
				Object obj1 = wArr.getResolved(i);
				Object obj2 = wArr.getResolved(i + 1);

				if (((obj1 instanceof Integer)) && ((obj2 instanceof Integer)) && (i + 2 < wArr.items.size())) {
					Object obj3 = wArr.getResolved(i + 2);
					if ((obj3 instanceof Number)) {
						if (this.metrics.widthCount == n) {
							n += 16;
							Width[] newW = new Width[n];
							if (this.metrics.widthCount > 0) {
								System.arraycopy(this.metrics.widths, 0, newW, 0, this.metrics.widthCount);
							}

							this.metrics.widths = newW;
						}
						this.metrics.widths[(this.metrics.widthCount++)] = new Width(((Integer) obj1)
										.intValue(),
										((Integer) obj2)
														.intValue(),
										((Number) obj3)
														.intValue());
					} else {
						PdfLog.logError(-1, "Bad widths array in Type 0 font");
					}
					i += 3;
				} else if (((obj1 instanceof Integer)) && ((obj2 instanceof PDFArray))) {
					PDFArray subArr = (PDFArray) obj2;
					if (this.metrics.widthCount + subArr.items.size() > n) {
						// Rounds the needed size up to a multiple of 16: 5 used plus 20 new is 25,
						// plus 15 is 40, masked down to 32.
						n = this.metrics.widthCount + subArr.items.size() + 15 & 0xFFFFFFF0;
						Width[] newW = new Width[n];
						if (this.metrics.widthCount > 0) {
							System.arraycopy(this.metrics.widths, 0, newW, 0, this.metrics.widthCount);
						}

						this.metrics.widths = newW;
					}
					int firstCode = ((Integer) obj1).intValue();
					for (int k = 0; k < subArr.items.size(); k++) {
						Object obj3 = subArr.getResolved(k);
						if ((obj3 instanceof Number)) {
							this.metrics.widths[(this.metrics.widthCount++)] = new Width(firstCode,
											firstCode,
											((Number) obj3)
															.intValue());
							firstCode++;
						} else {
							PdfLog.logError(-1, "Bad widths array in Type 0 font");
						}
					}
					i += 2;
				} else {
					PdfLog.logError(-1, "Bad widths array in Type 0 font");
					i++;
				}
			}
			// Sorting by firstCode is what makes the binary searches in fillCharInfo and
			// getCharWidths valid.
			if (this.metrics.widthCount > 0) {
				Arrays.sort(this.metrics.widths, 0, this.metrics.widthCount, new WidthComparator());
			}

		}

		// DW2 must hold exactly two items: the first sets verticalOriginY and the second
		// verticalAdvance, and each keeps its default if it is not numeric.
		obj = descendant.getResolved("/DW2");
		if ((obj instanceof PDFArray)) {
			PDFArray vwArr = (PDFArray) obj;
			if (vwArr.items.size() == 2) {
				Object obj1 = vwArr.getResolved(0);
				if ((obj1 instanceof Number)) {
					this.metrics.verticalOriginY = ((Number) obj1).intValue();
				}
				obj1 = vwArr.getResolved(1);
				if ((obj1 instanceof Number)) {
					this.metrics.verticalAdvance = ((Number) obj1).intValue();
				}
			}

		}

		// W2 mirrors W with five-element ranges (first last advance originX originY), or a first
		// code followed by a subarray of triples, one triple per consecutive code.
		obj = descendant.getResolved("/W2");
		if ((obj instanceof PDFArray)) {
			PDFArray vwArr = (PDFArray) obj;
			int i = 0;
			int n = 0;
			while (i + 1 < vwArr.items.size()) {
				Object obj1 = vwArr.getResolved(i);
				Object obj2 = vwArr.getResolved(i + 1);

				if (((obj1 instanceof Integer)) && ((obj2 instanceof Integer)) && (i + 4 < vwArr.items.size())) {
					Object obj3 = vwArr.getResolved(i + 2);
					Object obj4;
					Object obj5;
					if (((obj3 instanceof Number)) && ((obj4 = vwArr.getResolved(i + 3)) instanceof Number) && ((obj5 = vwArr.getResolved(i + 4)) instanceof Number)) {
						if (this.metrics.verticalWidthCount == n) {
							n += 16;
							VerticalWidth[] newVW = new VerticalWidth[n];
							if (this.metrics.verticalWidthCount > 0) {
								System.arraycopy(this.metrics.verticalWidths, 0, newVW, 0, this.metrics.verticalWidthCount);
							}

							this.metrics.verticalWidths = newVW;
						}
						this.metrics.verticalWidths[(this.metrics.verticalWidthCount++)] = new VerticalWidth(
										((Integer) obj1)
														.intValue(),
										((Integer) obj2)
														.intValue(),
										((Number) obj3)
														.intValue(),
										((Number) obj4)
														.intValue(),
										((Number) obj5)
														.intValue());
					} else {
						PdfLog.logError(-1, "Bad widths (W2) array in Type 0 font");
					}
					i += 5;
				} else if (((obj1 instanceof Integer)) && ((obj2 instanceof PDFArray))) {
					PDFArray subArr = (PDFArray) obj2;
					// Capacity counts triples, so a 9-item subarray adds 3 entries before rounding
					// up to a multiple of 16.
					if (this.metrics.verticalWidthCount + subArr.items.size() / 3 > n) {
						n = this.metrics.verticalWidthCount + subArr.items.size() / 3 + 15 & 0xFFFFFFF0;
						VerticalWidth[] newVW = new VerticalWidth[n];
						if (this.metrics.verticalWidthCount > 0) {
							System.arraycopy(this.metrics.verticalWidths, 0, newVW, 0, this.metrics.verticalWidthCount);
						}

						this.metrics.verticalWidths = newVW;
					}
					int firstCode = ((Integer) obj1).intValue();
					for (int k = 0; k < subArr.items.size(); k += 3) {
						Object obj3 = subArr.getResolved(k);
						Object obj4;
						Object obj5;
						if (((obj3 instanceof Number)) && ((obj4 = subArr.getResolved(k + 1)) instanceof Number) && ((obj5 = subArr.getResolved(k + 2)) instanceof Number)) {
							this.metrics.verticalWidths[(this.metrics.verticalWidthCount++)] = new VerticalWidth(
											firstCode,
											firstCode,
											((Number) obj3)
															.intValue(),
											((Number) obj4)
															.intValue(),
											((Number) obj5)
															.intValue());
							firstCode++;
						} else {
							PdfLog.logError(-1, "Bad widths (W2) array in Type 0 font");
						}
					}
					i += 2;
				} else {
					PdfLog.logError(-1, "Bad widths (W2) array in Type 0 font");
					i++;
				}
			}
			if (this.metrics.verticalWidthCount > 0) {
				Arrays.sort(this.metrics.verticalWidths, 0, this.metrics.verticalWidthCount, new VerticalWidthComparator());
			}
		}

	}

	@Override
	public final boolean isCidFont() {
		return true;
	}

	@Override
	final void fillCharInfo(CharInfo charInfo, String text, int str, int start) {
		int code;
		int codeLen;
		int width;
		int vertAdvance;
		int vertOffsetX;
		int vertOffsetY;
		if (this.cmap == null) {
			if (start >= 2) {
				charInfo.length = 2;
				charInfo.code = (((text.charAt(str) & 0xFF) << 8) + (text.charAt(str + 1) & 0xFF));
			} else {
				charInfo.length = start;
				charInfo.code = 0;
			}
			// Without a CMap, the code itself is the single Unicode value.
			charInfo.unicode[0] = charInfo.code;
			charInfo.unicodeCount = 1;
			charInfo.width = this.metrics.defaultWidth;
			charInfo.originY = (charInfo.originX = charInfo.verticalAdvance = 0);
			code = charInfo.code - 31;
			codeLen = 0;
		} else {
			CMap.CMapMatch cmapMatch;
			if (this.cmap.tree != null) {
				// walk the CMap byte tree until a leaf holding the code is reached
				int p = str;
				Object node = this.cmap.tree;
				while (true) {
					// Running out of text before reaching a leaf consumes the rest of the string
					// and yields code 0.
					if (p >= text.length()) {
						cmapMatch = new CMap.CMapMatch(text.length() - str, 0);
						break;
					}

					// The char's low byte picks the child; an Integer child ends the match with
					// that code after p - str bytes.
					Object obj = ((Object[]) node)[(text.charAt(p++) & 0xFF)];
					if ((obj instanceof Integer)) {
						cmapMatch = new CMap.CMapMatch(p - str, ((Integer) obj).intValue());
						break;
					}
					node = obj;
				}
			} else {
				// Without a tree the code is a fixed two-byte big-endian value, e.g. 0x30 0x42
				// gives 0x3042.
				if (text.length() - str < 2)
					cmapMatch = new CMap.CMapMatch(text.length() - str, 0);
				else {
					cmapMatch = new CMap.CMapMatch(2, ((text.charAt(str) & 0xFF) << 8) + (text.charAt(str + 1) & 0xFF));
				}
			}

			charInfo.code = cmapMatch.code;
			charInfo.length = cmapMatch.length;

			if (this.toUnicodeMap != null) {
				charInfo.unicodeCount = this.toUnicodeMap.getMapping(cmapMatch.code, charInfo.unicode);
			} else {
				charInfo.unicodeCount = 0;
			}
			// codeLen holds writingMode here, not a byte count; a nonzero value selects vertical
			// metrics below.
			codeLen = this.cmap.writingMode;
			code = charInfo.code;
		}

		if (codeLen == 0) {
			width = this.metrics.defaultWidth;

			// For IPAMincho, codes up to 255 start at half the default width (500 with DW 1000),
			// though a matching W range still overrides that.
			if (this.fontName.equals("IPAMincho")) {
				this.isIpaMincho = true;

				width = charInfo.code <= 255 ? this.metrics.defaultWidth / 2 : this.metrics.defaultWidth;

			}

			// Codes below the first range keep the default. str and start are reused as search
			// bounds, keeping widths[str].firstCode <= code. With ranges starting at 1, 10 and 20
			// and code 15, the search settles on the range starting at 10, which applies only if
			// code <= its lastCode.
			if ((this.metrics.widthCount > 0) && (code >= this.metrics.widths[0].firstCode)) {
				// binary search for the last range starting at or before the code
				str = 0;
				start = this.metrics.widthCount;
				while (start - str > 1) {
					int str2 = (str + start) / 2;
					if (this.metrics.widths[str2].firstCode <= code)
						str = str2;
					else {
						start = str2;
					}
				}
				if (code <= this.metrics.widths[str].lastCode) {
					width = this.metrics.widths[str].width;
				}

			}

			vertOffsetX = 0;
			vertAdvance = 0;
			vertOffsetY = 0;
		} else {
			// Vertical defaults are the DW2 advance, an origin x of half the default width, the
			// DW2 origin y, and no horizontal width. With no DW or DW2 that is -1000, 500 and 880.
			vertAdvance = this.metrics.verticalAdvance;
			vertOffsetX = this.metrics.defaultWidth / 2;
			vertOffsetY = this.metrics.verticalOriginY;
			width = 0;
			if ((this.metrics.verticalWidthCount > 0) && (code >= this.metrics.verticalWidths[0].firstCode)) {
				str = 0;
				start = this.metrics.verticalWidthCount;
				while (start - str > 1) {
					int str2 = (str + start) / 2;
					if (this.metrics.verticalWidths[str2].firstCode <= code)
						str = str2;
					else {
						start = str2;
					}
				}
				if (code <= this.metrics.verticalWidths[str].lastCode) {
					vertAdvance = this.metrics.verticalWidths[str].verticalAdvance;

					vertOffsetX = this.metrics.verticalWidths[str].originX;
					vertOffsetY = this.metrics.verticalWidths[str].originY;
				}
			}
		}

		charInfo.width = width;
		charInfo.verticalAdvance = vertAdvance;
		charInfo.originX = vertOffsetX;
		charInfo.originY = vertOffsetY;
	}

	@Override
	public final void getCharWidths(char[] text, int offset, int count, int fontSize, float[] widths) {
		for (int i = offset; i < offset + count; i++) {
			int codeLen2;
			int code;
			if (this.cmap == null) {
				code = text[i] - 31;
				codeLen2 = 0;
			} else {
				code = text[i];
				codeLen2 = this.cmap.writingMode;
			}
			int width;
			if (codeLen2 == 0) {
				width = this.metrics.defaultWidth;
				if ((this.metrics.widthCount > 0) && (code >= this.metrics.widths[0].firstCode)) {
					int j = 0;
					int k = this.metrics.widthCount;
					while (k - j > 1) {
						int m = (j + k) / 2;
						if (this.metrics.widths[m].firstCode <= code)
							j = m;
						else {
							k = m;
						}
					}
					if (code <= this.metrics.widths[j].lastCode)
						width = this.metrics.widths[j].width;
				}
			} else {
				width = 1000;
			}widths[i] = ((float) width * fontSize / 1000.0F);
		}
	}

	@Override
	public final int getCodeLength() {
		return this.cmap != null ? this.cmap.writingMode : 0;
	}

	/**
	 * Leaves every field at its Java default; clone relies on it and then fills the fields it
	 * needs.
	 */
	Type0Font() {
	}

	@Override
	public final Object clone() {
		Type0Font inFont = new Type0Font();
		copyTo(inFont);

		// The CMap, Unicode map and metrics are shared with the original rather than copied, so
		// both fonts read the same tables; only cidToGid gets its own array.
		inFont.cmap = this.cmap;

		inFont.toUnicodeMap = this.toUnicodeMap;
		inFont.metrics = this.metrics;
		inFont.cidToGid = this.cidToGid != null ? this.cidToGid.clone() : null;
		inFont.gidIndex = this.gidIndex;
		return inFont;
	}
}
