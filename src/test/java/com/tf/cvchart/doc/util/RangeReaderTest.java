/*
 * Checks how RangeReader resolves a series' formula links into cell values. The link helper wraps
 * hand-written BIFF token bytes in a FormulaRecord marked as a reference. The chart context's
 * getSeriesName, getCategoryNames and getValues then read the cells those tokens point to. A
 * second test calls RangeReader.getAreas directly on union and non-reference token streams.
 */
package com.tf.cvchart.doc.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tf.cvchart.doc.ChartContext;
import com.tf.cvchart.doc.ChartSeries2;
import com.tf.cvchart.doc.rec.FormulaRecord;
import com.tf.spreadsheet.doc.Cell;
import com.tf.spreadsheet.doc.Sheet;
import com.tf.spreadsheet.doc.SheetRef;
import com.tf.spreadsheet.doc.TextCell;
import com.tf.spreadsheet.doc.Workbook;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

/**
 * A series takes its name, categories and values from the cells its links point at.
 */
public class RangeReaderTest {

    /** A link to cells: the BIFF tokens after their 2-byte length. */
    private static FormulaRecord link(int... tokenBytes) {
        // The layout is a little-endian 2-byte token count followed by the tokens, one byte per
        // int. For example, the 7 bytes of a ptgRef3d give a 9-byte array starting 07 00.
        ByteBuffer b = ByteBuffer.allocate(2 + tokenBytes.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) tokenBytes.length);
        for (int t : tokenBytes) {
            b.put((byte) t);
        }
        FormulaRecord f = new FormulaRecord();
        // getValues returns null once linkField is anything else, as the first test shows.
        f.linkField = RangeReader.REFERENCE;
        f.setFormula(b.array());
        return f;
    }

    @Test
    public void seriesFromRangesOfTheWorkbook() {
        Workbook book = new Workbook();
        Sheet data = book.addSheet("Data");
        Sheet chartSheet = book.addSheet("Chart");
        // Data!A1 the name; A2:A4 the categories; B2:B4 the values, B3 empty
        data.setCell(0, 0, new TextCell("Apples"));
        String[] months = {"Jan", "Feb", "Mar"};
        for (int r = 0; r < 3; r++) {
            data.setCell(r + 1, 0, new TextCell(months[r]));
        }
        // Row 2, column 1 (B3) is never set, so the middle value comes back as null rather than
        // zero.
        data.setCell(1, 1, new Cell(4));
        data.setCell(3, 1, new Cell(9));
        // sheet reference 0 names the first sheet
        book.sheetRefs.add(new SheetRef(0, 0, 0));

        ChartContext cx = new ChartContext(chartSheet);
        ChartSeries2 series = new ChartSeries2(cx);
        cx.addSeries(series);
        // ptgRef3d Data!$A$1, ptgArea3d Data!$A$2:$A$4, ptgArea3d Data!$B$2:$B$4
        series.titleLink = link(0x3A, 0, 0, 0, 0, 0, 0xC0);
        // An area token gives first row, last row, first column and last column: rows 1 to 3 of
        // column 0, which is A2:A4.
        series.categoriesLink = link(0x3B, 0, 0, 1, 0, 3, 0, 0, 0xC0, 0, 0xC0);
        series.valuesLink = link(0x3B, 0, 0, 1, 0, 3, 0, 1, 0xC0, 1, 0xC0);

        assertEquals("Apples", cx.getSeriesName(0));
        assertArrayEquals(new String[] {"Jan", "Feb", "Mar"}, cx.getCategoryNames(0));
        assertArrayEquals(new Double[] {4.0, null, 9.0}, cx.getValues(0));

        // a reference without a sheet is on the chart's sheet; a literal link reads nothing
        chartSheet.setCell(0, 2, new Cell(7));
        // ptgRef row 0, column 2 (C1) has no sheet index, so it resolves on the chart's own sheet,
        // where 7 was just stored.
        series.valuesLink = link(0x24, 0, 0, 2, 0xC0);
        assertArrayEquals(new Double[] {7.0}, cx.getValues(0));
        // Changing only linkField, with the same tokens, makes getValues return null.
        series.valuesLink.linkField = 1;
        assertNull(cx.getValues(0));
    }

    @Test
    public void areasOfUnionsAndUnknownTokens() {
        Workbook book = new Workbook();
        // two areas joined by a union: B1:B2 and D1 (ptgArea, ptgRef, ptgUnion)
        FormulaRecord f = link(0x25, 0, 0, 1, 0, 1, 0, 1, 0, 0x24, 0, 0, 3, 0, 0x10);
        // The 2 passed in is the sheet given to areas whose tokens name none, as the check on
        // areas.get(1).sheet shows.
        java.util.ArrayList<RangeReader.Area> areas = RangeReader.getAreas(f.getFormula(), book, 2);
        assertEquals(2, areas.size());
        assertEquals(0, areas.get(0).firstRow);
        assertEquals(1, areas.get(0).lastRow);
        assertEquals(3, areas.get(1).firstCol);
        assertEquals(2, areas.get(1).sheet);
        // a formula that is no reference (ptgInt 5) gives no areas
        assertNull(RangeReader.getAreas(link(0x1E, 5, 0).getFormula(), book, 0));
    }
}
