/*
 * Turns a series link into cell values. read first tries getAreas on the link's bytes as BIFF
 * tokens and, when that gives null, falls back to getCompiledAreas, which asks the workbook's
 * formula parser. Either way the result is a list of Area rectangles that readCells walks into
 * numbers, text or nulls, which toNumbers or toTexts then reshape. All methods are static and keep
 * no state.
 */
package com.tf.cvchart.doc.util;

import com.tf.cvchart.doc.rec.FormulaRecord;
import com.tf.spreadsheet.doc.AreaList;
import com.tf.spreadsheet.doc.Cell;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.RefValue;
import com.tf.spreadsheet.doc.Sheet;
import com.tf.spreadsheet.doc.SheetRef;
import com.tf.spreadsheet.doc.Workbook;

import java.util.ArrayList;

/**
 * Reads the cells that a series' link (a BIFF formula of cell references) points at: the areas
 * of its reference tokens, then their cells row by row, in the order the series takes them.
 */
public final class RangeReader {

    /** A rectangle of cells of one sheet (0-based, ends included). */
    public static final class Area {
        /**
         * The constructor normalises the corners, so a reversed range C3:A1 is stored as rows 0 to
         * 2, columns 0 to 2.
         */
        public final int sheet, firstRow, firstCol, lastRow, lastCol;

        public Area(int sheet, int firstRow, int firstCol, int lastRow, int lastCol) {
            this.sheet = sheet;
            this.firstRow = Math.min(firstRow, lastRow);
            this.firstCol = Math.min(firstCol, lastCol);
            this.lastRow = Math.max(firstRow, lastRow);
            this.lastCol = Math.max(firstCol, lastCol);
        }
    }

    /** FormulaRecord.linkField of a link to cells. */
    public static final byte REFERENCE = 2;

    private RangeReader() {
    }

    /**
     * The areas of a formula's BIFF reference tokens (ptgRef, ptgArea and their 3-D forms, joined by
     * unions); references without a sheet are on defaultSheet. Null when the formula holds none, or
     * its tokens are not all such BIFF tokens.
     */
    public static ArrayList<Area> getAreas(byte[] formula, Workbook book, int defaultSheet) {
        if (formula == null || formula.length < 2) {
            return null;
        }
        // The first two bytes give the token length; end is capped at the array's size, so a
        // length beyond the bytes present stops at what is there.
        int cce = le16(formula, 0);
        int end = Math.min(formula.length, 2 + cce);
        ArrayList<Area> areas = new ArrayList<Area>();
        int p = 2;
        while (p < end) {
            int ptg = formula[p] & 0xFF;
            // Operand tokens come in variants that differ only in bits 5 and 6; folding them to
            // the 0x20 form lets one case serve all, e.g. 0x44 and 0x64 both become 0x24 and 0x5B
            // becomes 0x3B.
            int base = ptg < 0x20 ? ptg : (ptg & 0x1F) | 0x20;
            switch (base) {
                case 0x24: // ptgRef: row, column
                    // A token whose body runs past end makes the whole formula unreadable, not
                    // just that token.
                    if (p + 5 > end) return null;
                    areas.add(new Area(defaultSheet, le16(formula, p + 1), col(formula, p + 3), le16(formula, p + 1), col(formula, p + 3)));
                    p += 5;
                    break;
                case 0x25: // ptgArea: rows, columns
                    if (p + 9 > end) return null;
                    // Both rows come first, then both columns, hence offsets 1 and 3 for rows and
                    // 5 and 7 for columns.
                    areas.add(new Area(defaultSheet, le16(formula, p + 1), col(formula, p + 5), le16(formula, p + 3), col(formula, p + 7)));
                    p += 9;
                    break;
                case 0x3A: // ptgRef3d: sheet reference, row, column
                    if (p + 7 > end) return null;
                    // The 3-D forms put a 2-byte sheet reference first, shifting row and column by
                    // two; sheetOf turns it into a sheet index.
                    areas.add(new Area(sheetOf(book, le16(formula, p + 1), defaultSheet), le16(formula, p + 3), col(formula, p + 5),
                            le16(formula, p + 3), col(formula, p + 5)));
                    p += 7;
                    break;
                case 0x3B: // ptgArea3d: sheet reference, rows, columns
                    if (p + 11 > end) return null;
                    areas.add(new Area(sheetOf(book, le16(formula, p + 1), defaultSheet), le16(formula, p + 3), col(formula, p + 7),
                            le16(formula, p + 5), col(formula, p + 9)));
                    p += 11;
                    break;
                case 0x10: // ptgUnion
                case 0x15: // ptgParen
                    p += 1;
                    break;
                case 0x29: // ptgMemFunc: the length of the tokens that follow
                    // Skips the token and its 2-byte length but not the tokens it covers, so the
                    // references inside are still read.
                    p += 3;
                    break;
                default:
                    // Any other token means the formula is more than a list of references.
                    return null;
            }
        }
        // p passes end when a last token claims more bytes than remain, e.g. a ptgMemFunc in the
        // final two bytes; that and an empty list both give null.
        return areas.isEmpty() || p != end ? null : areas;
    }

    /**
     * The areas of a formula that the workbook's formula parser compiled (an .xlsx chart's c:f):
     * its own tokens, whose rows and columns take 4 bytes, resolved by the workbook. Null when the
     * formula is no reference.
     */
    public static ArrayList<Area> getCompiledAreas(byte[] formula, Workbook book, int defaultSheet) {
        Object v = book.getFormulaManager().getOperandParser().resolve(formula, defaultSheet);
        if (!(v instanceof AreaList)) {
            return null;
        }
        AreaList list = (AreaList) v;
        ArrayList<Area> areas = new ArrayList<Area>();
        for (int i = 0; i < list.size(); i++) {
            CellArea a = list.get(i);
            // A RefValue carries its own first sheet; other areas take the list's sheet, and a
            // negative index falls back to defaultSheet.
            int sheet = a instanceof RefValue ? ((RefValue) a).firstSheet : list.sheetIndex;
            areas.add(new Area(sheet < 0 ? defaultSheet : sheet, a.firstRow, a.firstCol, a.lastRow, a.lastCol));
        }
        return areas.isEmpty() ? null : areas;
    }

    /** The cells of the areas, in order: a cell's number, text, or null for an empty cell. */
    public static Object[] readCells(Workbook book, ArrayList<Area> areas) {
        // Rows outer, columns inner, so A1:B2 gives A1, B1, A2, B2; a missing sheet or empty cell
        // still adds a null, so every area adds exactly rows times columns entries.
        ArrayList<Object> out = new ArrayList<Object>();
        for (Area a : areas) {
            Sheet sheet = book.getSheet(a.sheet);
            for (int r = a.firstRow; r <= a.lastRow; r++) {
                for (int c = a.firstCol; c <= a.lastCol; c++) {
                    Cell cell = sheet == null ? null : sheet.getCellObject(r, c);
                    out.add(valueOf(book, cell));
                }
            }
        }
        return out.toArray();
    }

    private static Object valueOf(Workbook book, Cell cell) {
        if (cell == null) {
            return null;
        }
        // Booleans become 1.0 and 0.0, text takes its string through the workbook, and any other
        // cell type gives null.
        switch (cell.getType()) {
            case Cell.TYPE_NUMBER:
                return Double.valueOf(cell.getNumber());
            case Cell.TYPE_BOOLEAN:
                return Double.valueOf(cell.getBoolean() ? 1 : 0);
            case Cell.TYPE_TEXT:
                return cell.getText(book);
            default:
                return null;
        }
    }

    /** The cells a link points at, or null when it points at none (a literal or no link). */
    public static Object[] read(FormulaRecord link, Workbook book, Sheet defaultSheet) {
        // Only a reference link has cells; a literal link, no link or no workbook gives null.
        if (link == null || book == null || link.linkField != REFERENCE) {
            return null;
        }
        // Without a default sheet, references that name no sheet go to sheet index 0.
        int sheetIndex = defaultSheet == null ? 0 : defaultSheet.getIndex();
        ArrayList<Area> areas = getAreas(link.getFormula(), book, sheetIndex);
        if (areas == null && link.getFormula() != null) {
            areas = getCompiledAreas(link.getFormula(), book, sheetIndex);
        }
        return areas == null ? null : readCells(book, areas);
    }

    /** The numbers of the cells (text and empty cells are gaps). */
    public static Double[] toNumbers(Object[] cells) {
        if (cells == null) {
            return null;
        }
        Double[] out = new Double[cells.length];
        for (int i = 0; i < cells.length; i++) {
            out[i] = cells[i] instanceof Double ? (Double) cells[i] : null;
        }
        return out;
    }

    /** The cells as text (numbers as the sheet shows them plainly). */
    public static String[] toTexts(Object[] cells) {
        if (cells == null) {
            return null;
        }
        String[] out = new String[cells.length];
        for (int i = 0; i < cells.length; i++) {
            Object v = cells[i];
            if (v instanceof Double) {
                double d = (Double) v;
                // Whole numbers under 1e15 print without a fraction: 3.0 gives "3", 2.5 gives
                // "2.5", 1e16 gives "1.0E16", and NaN fails the equality and prints "NaN".
                out[i] = d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d);
            } else {
                out[i] = v == null ? "" : v.toString();
            }
        }
        return out;
    }

    /** The sheet that a reference's index into the workbook's sheet references names. */
    private static int sheetOf(Workbook book, int ixti, int defaultSheet) {
        // Falls back to defaultSheet when there is no workbook or no reference at that index; a
        // reference over several sheets yields its first.
        if (book != null && book.sheetRefs.contains(ixti)) {
            SheetRef ref = book.sheetRefs.get(ixti);
            return ref.firstSheet;
        }
        return defaultSheet;
    }

    private static int col(byte[] f, int i) {
        // Only the low 14 bits are the column, the top two being reference flags: 0xC005 gives
        // column 5.
        return le16(f, i) & 0x3FFF;
    }

    private static int le16(byte[] f, int i) {
        // Unsigned little-endian: bytes 0x34, 0x12 give 0x1234; it reads f[i] and f[i+1], which
        // callers bound first.
        return (f[i] & 0xFF) | (f[i + 1] & 0xFF) << 8;
    }
}
