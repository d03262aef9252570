package com.tf.cvcalc.doc.util;

import com.tf.cvcalc.doc.Sheet;
import com.tf.spreadsheet.doc.CellArea;

import java.util.Locale;

/**
 * Utility class for text
 *
 */
public final class CellTextUtil {

    /** Korean's locales */
    private static final Locale[] koreanLocales = { Locale.KOREA, Locale.KOREAN };

    /**
     * Check whether the specified string has a wildcard.
     * 
     * @param text
     *            a String to check
     * @return true when there is a wildcard, false otherwise
     */
    public static boolean hasWildcard(String text) {
        // text must not be null.
        if (text.indexOf("*") >= 0)
            return true;
        if (text.indexOf("?") >= 0)
            return true;

        return false;
    }

    /**
     * Get cell ranges as the text for clipboard, from the specified sheet
     * 
     * @param sheet
     *            the worksheet
     * @param range
     *            the cell range for copy
     * @return the parsed string as the range
     */
    public static final String getRangeText(Sheet sheet, CellArea range) {
        // The range is clipped to the sheet's last used row and column. If it starts past them,
        // the result is an empty string.
        int r = range.firstRow;
        int c = range.firstCol;

        int maxR = Math.min(range.lastRow, sheet.getLastRow());
        int maxC = Math.min(range.lastCol, sheet.getLastCol());

        StringBuffer tmp = new StringBuffer();
        for (; r <= maxR; r++) {
            for (int lc = c; lc <= maxC; lc++) {
                // Hidden cells add no text, but their tab is still written so the columns line up.
                if (!sheet.isHidden(r, lc)) {
                    String rt = sheet.getText(r, lc);
                    if (rt.compareTo("") != 0) {
                        tmp.append(rt);
                    }
                }
                if (lc != maxC) {
                    tmp.append("\t");
                }
            }

            // Rows are joined with newlines and there is no trailing newline. For example, a 2x2
            // range gives "a\tb\nc\td".
            if (r < maxR) {
                tmp.append("\n");
            }
        }

        return tmp.toString();
    }
}
