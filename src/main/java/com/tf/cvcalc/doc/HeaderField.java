/*
 * Pairs a code with a value that is either literal text or one of the Byte type constants, and
 * resolveText turns that value into display text. Date and time are formatted at call time in
 * LocaleProvider's locale. The file name comes from the workbook's document context, and every
 * other code gets the active sheet's name.
 */
package com.tf.cvcalc.doc;

import com.tf.common.framework.context.DocumentContext;
import com.tf.common.i18n.LocaleProvider;

import java.text.DateFormat;
import java.util.Date;

public final class HeaderField implements Cloneable {
    public static final Byte TYPE_ONE = 0;
    public static final Byte TYPE_BOOLEAN = 1;
    public static final Byte TYPE_DATE = 2;
    public static final Byte TYPE_TIME = 3;
    public static final Byte TYPE_FILE_NAME = 4;
    public static final Byte TYPE_PAGE_NUMBER = 5;
    public static final Byte TYPE_PAGE_COUNT = 6;
    public static final Byte TYPE_SHEET_NAME = 7;
    public short code;
    public Object value;

    public HeaderField(short aCode, Object aValue) {
        this.code = aCode;
        this.value = aValue;
    }

    public static String resolveText(Workbook workbook, HeaderField field, boolean isPrint) {
        Object value = field.value;
        if (value instanceof String) {
            return (String) value;
        }
        // Compared with equals, so any Byte with the same number matches. A value of another type,
        // such as an Integer, matches none of these checks and ends at the sheet name.
        if (value.equals(TYPE_ONE)) {
            return "1";
        }
        if (value.equals(TYPE_BOOLEAN)) {
            return isPrint ? "1" : "?";
        }
        if (value.equals(TYPE_DATE)) {
            // Style 3 is DateFormat.SHORT, which gives the locale's short form.
            DateFormat fmt = DateFormat.getDateInstance(3, LocaleProvider.getLocale());
            Date today = new Date();
            return fmt.format(today);
        }
        if (value.equals(TYPE_TIME)) {
            DateFormat fmt = DateFormat.getTimeInstance(3, LocaleProvider.getLocale());
            Date today = new Date();
            return fmt.format(today);
        }
        if (value.equals(TYPE_FILE_NAME)) {
            DocumentContext documentContext = DocumentContext.get(workbook);
            String path = documentContext.getFilePath();
            if (path == null) {
                path = "";
            }
            // Cuts at the later of the last backslash and the last slash, so "dir\sub/book.xls"
            // gives "book.xls". A null path gives an empty string.
            int idx = Math.max(path.lastIndexOf("\\"), path.lastIndexOf("/"));
            return idx == -1 ? path : path.substring(idx + 1);
        }
        // Page number, page count, sheet name and any unknown code all end here.
        Sheet sheet = workbook.getSheet(workbook.getActiveSheetIndex());
        return sheet.getName();
    }

    @Override
    public final Object clone() {
        HeaderField clone = null;
        try {
            clone = (HeaderField) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        // String and Byte values get their own objects. Values of other types stay shared from the
        // shallow super.clone.
        if (this.value instanceof String) {
            clone.value = new String(this.value.toString());
        } else if (this.value instanceof Byte) {
            clone.value = new Byte(((Byte) this.value).byteValue());
        }
        return clone;
    }
}
