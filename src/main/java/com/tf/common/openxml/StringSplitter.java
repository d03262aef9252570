/*
 * Splits text at a literal delimiter (not a regular expression) and keeps empty pieces. splitTable
 * builds on split by cutting the text into rows, dropping one blank last row, then trimming each
 * row and cutting it into cells.
 */
package com.tf.common.openxml;

import java.util.ArrayList;

/**
 * Splits attribute values into their parts, keeping empty parts.
 */
public final class StringSplitter {

    private StringSplitter() {
    }

    /**
     * @return the parts of the text between the delimiters; "a,,b" gives "a", "" and "b"
     */
    public static String[] split(String text, String delimiter) {
        ArrayList<String> parts = new ArrayList<String>();
        int start = 0;
        int at;
        // Each match ends one piece and moves the search past the delimiter, so two delimiters in
        // a row give an empty piece.
        while ((at = text.indexOf(delimiter, start)) >= 0) {
            parts.add(text.substring(start, at));
            start = at + delimiter.length();
        }
        parts.add(text.substring(start));
        return parts.toArray(new String[parts.size()]);
    }

    /**
     * @return the rows of the text, split at rowDelimiter, each split into cells at
     *         cellDelimiter; an empty last row is dropped
     */
    public static String[][] splitTable(String text, String cellDelimiter, String rowDelimiter) {
        String[] rows = split(text, rowDelimiter);
        int n = rows.length;
        // Only a blank last row is dropped: "1,2;3,4;" gives [[1,2],[3,4]], while a blank row in
        // the middle becomes a row holding one empty cell.
        if (n > 0 && rows[n - 1].trim().length() == 0) {
            n--;
        }
        String[][] table = new String[n][];
        for (int i = 0; i < n; i++) {
            // Trimming before the split removes blanks around the row, such as a line feed left
            // next to the row delimiter.
            table[i] = split(rows[i].trim(), cellDelimiter);
        }
        return table;
    }
}
