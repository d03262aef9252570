package com.tf.cvcalc.filter.xlsx.reader;

import com.tf.spreadsheet.doc.format.ColumnFormat;
import com.tf.spreadsheet.doc.util.ColorValue;

/**
 * Values of the style and conditional format parts of an OOXML package.
 */
final class ConditionalFormattingImporterUtil {

	private ConditionalFormattingImporterUtil() {
	}

	/** @return the underline of a u element's val (single when it has none) */
	static byte parseUnderline(String val) {
		if (val == null || val.equals("single") || val.equals("singleAccounting")) { //$NON-NLS-1$ //$NON-NLS-2$
			return ColumnFormat.UNDERLINE_SINGLE;
		}
		if (val.equals("double") || val.equals("doubleAccounting")) { //$NON-NLS-1$ //$NON-NLS-2$
			return ColumnFormat.UNDERLINE_DOUBLE;
		}
		return ColumnFormat.UNDERLINE_NONE;
	}

	/**
	 * @param theme the RGB of the workbook's theme colours, or null
	 * @return the colour of a colour element: its rgb, its theme colour with its tint, or its
	 *         indexed colour
	 */
	static ColorValue parseCVColor(int[] theme, CVWorksheetImporter2.SimpleArrayMap attrs) {
		Integer rgb = XlsxReadUtil.getRgb(attrs, theme);
		if (rgb != null) {
			return new ColorValue(ColorValue.TYPE_RGB, rgb.intValue());
		}
		String indexed = attrs.get("indexed"); //$NON-NLS-1$
		int icv = indexed != null ? XlsxReadUtil.parseInt(indexed) : 0x40;
		return new ColorValue(ColorValue.TYPE_INDEX, icv < 8 ? icv : icv > 0x41 ? 0x38 : icv - 8);
	}
}
