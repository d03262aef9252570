/*
 * Turns a cell's value and number format into display text plus one integer of extra data. load
 * binds a workbook, sheet, cell and style, and resets the parse state. setRawChars instead
 * supplies chars that are already formatted and detaches the cell. getText and getExtra both parse
 * lazily, so the formatter runs at most once per load or setRawChars. parse removes 0xFFFF escape
 * sequences, keeps the plain characters as text, and keeps the value carried by a 'c' escape as
 * extra.
 */
package com.tf.thinkdroid.calcchart.util;

import com.tf.spreadsheet.doc.Cell;
import com.tf.spreadsheet.doc.Sheet;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.format.NumberFormat2;

/**
 * This class changes the binary format data of a cell to readable text.
 */
public final class CellText {
    /**
     * Context set by load and read by parse to format the cell; setRawChars sets document and cell
     * to null.
     */
    private Workbook document;

    private Sheet sheetModel;

    private Cell cell;

    private short styleIndex;

    /**
     * Format bytes of the style's NumberFormat2, passed to the formatter as the format
     * description.
     */
    private byte[] data;

    private String text;

    /**
     * Value carried by the last 'c' escape that parse found, or 0 when there was none.
     */
    private int extra;

    /**
     * Cleared by load and setRawChars so that the next getText or getExtra parses again.
     */
    private boolean parsed;

    /**
     * Result of the formatter's check on data; setRawChars sets it to false, and nothing in this
     * class reads it.
     */
    public boolean valid;

    /** Whether the formatted value is text (the format's text section) rather than a number. */
    public boolean isTextResult;

    /**
     * Formatted characters with the escapes still in place; load sets it to null, and parse then
     * fills it from the cell.
     */
    private char[] rawChars;

    /**
     * Loads the format data of the cell.
     */
    public final void load(Workbook document, Sheet sheetModel,
            Cell cell, short styleIndex) {
        this.document = document;
        this.sheetModel = sheetModel;
        parsed = false;
        rawChars = null;
        this.cell = cell;
        isTextResult = cell != null && cell.isText();
        // The cast requires the workbook to hold a NumberFormat2 at styleIndex.
        NumberFormat2 fmt = (NumberFormat2) document.numberFormats.get(styleIndex);
        this.styleIndex = styleIndex;
        data = fmt.data;
        valid = document.formatter.isValid(data);
    }

    public final void setRawChars(char[] rawChars) {
        document = null;
        cell = null;
        data = null;
        parsed = false;
        valid = false;
        if (rawChars != null) {
            // Copied, so later changes to the caller's array do not alter the text that is parsed
            // later.
            this.rawChars = rawChars.clone();
        }
    }

    public final String getText() {
        if (!parsed) {
            parse();
        }
        return text;
    }

    public final int getExtra() {
        if (!parsed) {
            parse();
        }
        return extra;
    }

    /**
     * The extracted text is divided into text and extra data.
     */
    private void parse() {
        if (rawChars == null) {
            // Text is extracted
            if (cell.isSharedObject() || cell.isSharedObjectText()) {
                // Shared-object cells take their text from the sheet; rich text and plain values
                // are formatted from data, with the 1904 date flag passed when the workbook uses
                // that date system.
                rawChars = sheetModel.getSharedObjectText(cell, styleIndex);
            } else if (cell.isRichText()) {
                rawChars = document.formatter.formatRichText(data,
                        cell.getRichTextIndex(),
                        (document.getCalcOptions().usesDate1904() ? com.tf.spreadsheet.doc.format.NumberFormatter.FLAG_DATE1904 : 0), sheetModel.getMaxUnicodeCount());
            }
            else {
                rawChars = document.formatter.format(data, cell.getValue(document),
                        (document.getCalcOptions().usesDate1904() ? com.tf.spreadsheet.doc.format.NumberFormatter.FLAG_DATE1904 : 0));
            }

            if (rawChars == null) {
                // No text if the extracted data is null.
                text = null;
                extra = 0;
                parsed = true;
                return;
            }
        }
        char[] valueChars = rawChars;
        int formatNumber = 0;
        int index = 0;
        StringBuilder value = new StringBuilder();
        for (; index < valueChars.length; index++) {
            // 0xFFFF starts an escape sequence; 'c' carries a 32-bit value in the next two chars.
            if (valueChars[index] == ((char) 0xFFFF)) {
                // Reads the code char after the escape. '_' and '*' also skip the char that
                // follows, 'c' consumes two more chars, and any other code skips only itself.
                char valueChar = valueChars[++index];
                if (valueChar == '_') {
                    ++index;
                } else if (valueChar == 'c') {
                    ++index;
                    // High char first, then low: chars 0x0001, 0x0002 give (1 << 16) | 2 = 65538.
                    formatNumber = (valueChars[index] << 16);
                    ++index;
                    formatNumber |= valueChars[index];
                } else if (valueChar == '*') {
                    ++index;
                }
            }
            else {
                value.append(valueChars[index]);
            }
        }
        text = value.toString();
        extra = formatNumber;
        parsed = true;
    }
}
