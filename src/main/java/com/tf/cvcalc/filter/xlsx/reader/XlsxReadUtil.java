/*
 * Static helpers that turn OOXML style and cell attribute strings into workbook numbers. Named
 * values such as pattern types, border styles and alignments become their position in fixed
 * tables, so the order of each table is the encoding. Colours resolve from an indexed, rgb or
 * theme-plus-tint attribute to a palette index, the rgb cases through the nearest palette entry by
 * RGB distance. Unknown names and missing or malformed integers give a default rather than an
 * exception.
 */
package com.tf.cvcalc.filter.xlsx.reader;

import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.format.ColorTable;
import com.tf.spreadsheet.filter.BiffUtil;

/**
 * Conversions of OOXML attribute values into the workbook's values.
 */
final class XlsxReadUtil {

	/**
	 * The position of a name is the value stored, so entries must keep their order; an unknown or
	 * null patternType gives 0, "none".
	 */
	private static final String[] PATTERN_FILLS = { "none", "solid", "mediumGray", "darkGray", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"lightGray", "darkHorizontal", "darkVertical", "darkDown", "darkUp", "darkGrid", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"darkTrellis", "lightHorizontal", "lightVertical", "lightDown", "lightUp", "lightGrid", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"lightTrellis", "gray125", "gray0625" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * As with the fills, an unknown or null style gives 0, "none".
	 */
	private static final String[] BORDERS = { "none", "thin", "medium", "dashed", "dotted", "thick", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"double", "hair", "mediumDashed", "dashDot", "mediumDashDot", "dashDotDot", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"mediumDashDotDot", "slantDashDot" }; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Position i becomes bit 0x400000 << i in getAlignmentValue, so "left" at 1 is 0x800000 (bit
	 * 23) and "distributed" at 7 is 0x20000000 (bit 29).
	 */
	private static final String[] HORIZONTAL = { "general", "left", "center", "right", "fill", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"justify", "centerContinuous", "distributed" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * An unknown or absent vertical alignment gives 2, "bottom".
	 */
	private static final String[] VERTICAL = { "top", "center", "bottom", "justify", "distributed" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	/** the workbook's automatic foreground colour */
	private static final byte AUTO_COLOR = 0x38;

	private XlsxReadUtil() {
	}

	/** @return whether a boolean attribute is true ("1" or "true") */
	static boolean isTrue(String value) {
		// Anything else, null, "0", "false" or "yes" among them, is false.
		return value != null && (value.equals("1") || value.equalsIgnoreCase("true")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** @return {row, column} of a cell reference such as "B3", both from 0 */
	static int[] parseCellRef(String ref) {
		int col = 0;
		int i = 0;
		int len = ref.length();
		while (i < len && Character.isLetter(ref.charAt(i))) {
			// Letters count in base 26 with A as 1, e.g. "AB12" gives column 1*26+2 = 28, returned
			// as 27, and row 11; a reference starting with neither letter nor digit, such as
			// "$A$1", gives {-1, -1}.
			col = col * 26 + (Character.toUpperCase(ref.charAt(i)) - 'A' + 1);
			i++;
		}
		int row = 0;
		while (i < len && Character.isDigit(ref.charAt(i))) {
			row = row * 10 + (ref.charAt(i) - '0');
			i++;
		}
		return new int[] { row - 1, col - 1 };
	}

	private static int indexOf(String[] names, String value) {
		return indexOf(names, value, 0);
	}

	/** @return the index of value in names, or otherwise when it is none of them */
	private static int indexOf(String[] names, String value, int otherwise) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(value)) {
				return i;
			}
		}
		return otherwise;
	}

	/** @return the fill pattern of a patternType, as a BIFF XF holds it */
	static byte getPatternFillType(String type) {
		return (byte) indexOf(PATTERN_FILLS, type);
	}

	/** @return the border line style of a style attribute, as a BIFF XF holds it */
	static byte getBorderIndex(String style) {
		return (byte) indexOf(BORDERS, style);
	}

	/**
	 * @return a horizontal alignment as its bit of the cell format flags (left bit 23 ...
	 *         distributed bit 29, general none), or a vertical alignment as is
	 */
	static int getAlignmentValue(String value, boolean horizontal) {
		if (!horizontal) {
			return indexOf(VERTICAL, value, 2);
		}
		int i = indexOf(HORIZONTAL, value);
		// E.g. "center" at 2 gives 0x1000000 (bit 24); "general" and unknown values give 0, no
		// bit.
		return i == 0 ? 0 : 0x400000 << i;
	}

	/** @return whether a gradientFill type is linear (not a path) */
	static boolean isLinearGradient(String type) {
		// null and any type other than "path" count as linear.
		return !"path".equals(type); //$NON-NLS-1$
	}

	static int parseInt(String value) {
		try {
			// null, blank, non-numeric and out-of-range values all give 0, so a missing attribute
			// reads the same as "0"; surrounding spaces are trimmed.
			return value == null ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static short parseShort(String value) {
		// The cast keeps the low 16 bits, so 70000 becomes 4464.
		return (short) parseInt(value);
	}

	/**
	 * @return the workbook colour index of a colour element: its indexed colour, else the
	 *         palette colour nearest to its rgb, else the automatic colour
	 */
	static byte getColorIndex(CVWorksheetImporter2.SimpleArrayMap attrs, Workbook book) {
		String indexed = attrs.get("indexed"); //$NON-NLS-1$
		// An indexed colour wins over rgb and theme; when neither rgb nor a usable theme colour is
		// found, the automatic colour is returned.
		if (indexed != null) {
			return BiffUtil.toColorIndex((short) parseInt(indexed));
		}
		Integer rgb = getRgb(attrs, book.getTheme());
		return rgb != null ? nearestColor(book.getColorTable(), rgb.intValue()) : AUTO_COLOR;
	}

	/**
	 * @param theme the RGB of the workbook's theme colours, or null
	 * @return the RGB of a colour element's rgb, or of its theme colour changed by its tint; null
	 *         for another colour
	 */
	static Integer getRgb(CVWorksheetImporter2.SimpleArrayMap attrs, int[] theme) {
		String rgb = attrs.get("rgb"); //$NON-NLS-1$
		if (rgb != null) {
			try {
				// rgb is ARGB hex such as "FF00B050"; Long parsing takes the high alpha byte
				// without overflow and the mask drops it, giving 0x00B050; invalid hex gives null
				// without trying the theme.
				return Integer.valueOf((int) Long.parseLong(rgb, 16) & 0xFFFFFF);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		String index = attrs.get("theme"); //$NON-NLS-1$
		if (index != null && theme != null) {
			int i = parseInt(index);
			// Theme colours 0 to 3 are the light 1, dark 1, light 2 and dark 2 colours.
			int[] order = { 1, 0, 3, 2 };
			// Theme index 0 reads theme[1], 1 reads theme[0], 2 reads theme[3] and 3 reads
			// theme[2]; 4 and above read as they are.
			i = i < 4 ? order[i] : i;
			if (i >= 0 && i < theme.length) {
				String tint = attrs.get("tint"); //$NON-NLS-1$
				return Integer.valueOf(tint(theme[i], tint == null ? 0 : Double.parseDouble(tint)));
			}
		}
		return null;
	}

	/** @return the colour made lighter (tint above 0) or darker (below 0) by the tint */
	private static int tint(int rgb, double tint) {
		if (tint == 0) {
			return rgb;
		}
		int result = 0;
		for (int shift = 16; shift >= 0; shift -= 8) {
			int c = (rgb >> shift) & 0xFF;
			// Each channel moves toward white for a positive tint and toward black for a negative
			// one, e.g. channel 200 with tint 0.5 gives round(200+55*0.5) = 228 and with tint
			// -0.25 gives 150.
			c = tint < 0 ? (int) Math.round(c * (1 + tint)) : (int) Math.round(c + (255 - c) * tint);
			result |= Math.max(0, Math.min(255, c)) << shift;
		}
		return result;
	}

	/**
	 * Scans palette entries 0 to 55 for the smallest squared RGB distance; the strict comparison
	 * keeps the lower index on a tie, and an exact match has distance 0.
	 */
	private static byte nearestColor(ColorTable table, int rgb) {
		int best = 0;
		int bestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < 56; i++) {
			int c = table.getColor((byte) i);
			int dr = ((c >> 16) & 0xFF) - ((rgb >> 16) & 0xFF);
			int dg = ((c >> 8) & 0xFF) - ((rgb >> 8) & 0xFF);
			int db = (c & 0xFF) - (rgb & 0xFF);
			int d = dr * dr + dg * dg + db * db;
			if (d < bestDistance) {
				bestDistance = d;
				best = i;
			}
		}
		return (byte) best;
	}
}
