/*
 * Builds a BIFF8 chart stream byte by byte and checks what ChartBiffReader.parse makes of it, then
 * draws it with ChartView. Records are appended to one shared buffer in call order. begin and end
 * bracket nested blocks, so every helper call must come in the exact order the stream needs. The
 * dataLabels field changes columnChart's output, so it must be set before columnChart runs. A
 * separate test feeds an Escher drawing container to MsoDrawingReader and checks the shape it
 * builds.
 */
package com.tf.cvchart.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tf.cvchart.doc.ChartContext;
import com.tf.cvchart.doc.ChartGroup;
import com.tf.cvchart.doc.Legend;
import com.tf.cvchart.doc.PlotArea;
import com.tf.cvchart.view.ChartView;
import com.tf.cvchart.view.RecordingRenderer;
import com.tf.cvchart.view.ctrl.data.ChartData;
import com.tf.spreadsheet.doc.Sheet;
import com.tf.spreadsheet.doc.Workbook;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/**
 * Reads a BIFF8 chart stream (a column chart of two series with a title, a legend and the data
 * it cached) and shows it.
 */
public class ChartBiffReaderTest {

    /**
     * A new buffer comes with each test instance, so columnChart's output holds only the records
     * of the current test.
     */
    private final ByteArrayOutputStream stream = new ByteArrayOutputStream();

    /** Whether the chart group holds data label blocks (one before its data format, one last). */
    private boolean dataLabels;

    /**
     * Each record is a little-endian 2-byte type and a 2-byte body length, followed by the body.
     */
    private void record(int type, byte[] data) {
        ByteBuffer b = ByteBuffer.allocate(4 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) type).putShort((short) data.length).put(data);
        stream.write(b.array(), 0, b.capacity());
    }

    /**
     * The size of each part follows its boxed type: Short 2 bytes, Integer 4, Byte 1, Double 8,
     * and byte arrays as they are. Other types are skipped silently. The result is trimmed to the
     * bytes written, and 256 bytes is the most one call can hold.
     */
    private static byte[] data(Object... parts) {
        ByteBuffer b = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
        for (Object p : parts) {
            if (p instanceof Short) b.putShort((Short) p);
            else if (p instanceof Integer) b.putInt((Integer) p);
            else if (p instanceof Byte) b.put((Byte) p);
            else if (p instanceof Double) b.putDouble((Double) p);
            else if (p instanceof byte[]) b.put((byte[]) p);
        }
        return Arrays.copyOf(b.array(), b.position());
    }

    private static short s(int v) {
        return (short) v;
    }

    /**
     * The layout is one length byte, a zero options byte, then one byte per character. Longer text
     * or characters outside ISO-8859-1 do not fit this form.
     */
    private static byte[] text(String value) {
        byte[] chars = value.getBytes(StandardCharsets.ISO_8859_1);
        return data((byte) chars.length, (byte) 0, chars);
    }

    /**
     * Every begin must be matched by a later end, or the nesting the reader sees shifts.
     */
    private void begin() {
        record(0x1033, new byte[0]);
    }

    private void end() {
        record(0x1034, new byte[0]);
    }

    /**
     * The first record declares three text categories and three numeric values for this series.
     * The name follows in a block that includes the series text record.
     */
    private void series(String name) {
        // categories are text (3), values numbers (1), 3 of each
        record(0x1003, data(s(3), s(1), s(3), s(3), s(1), s(0)));
        begin();
        record(0x100D, data(s(0), text(name)));
        record(0x1045, data(s(0)));
        end();
    }

    /**
     * The order is: stream start, chart bounds, one block with two series, the axis parent with
     * two axes and the chart group, the title, the cached cell data, and then the closing end and
     * the stream end. The final end closes the block opened on the following begin line.
     */
    private byte[] columnChart() {
        record(0x0809, new byte[16]);
        // Width and height are shifted left 16 bits, a fixed-point form of 400 and 300.
        record(0x1002, data(0, 0, 400 << 16, 300 << 16));
        begin();
        record(0x1044, data(s(0x000A), (byte) 0, (byte) 0));
        series("North");
        series("South");
        record(0x1041, data(s(0), 0, 0, 0, 0));
        begin();
        // The category axis (index 0) comes first, each axis with its own block; the value axis
        // (index 1) follows.
        record(0x101D, data(s(0), new byte[16]));
        begin();
        record(0x1020, data(s(1), s(1), s(1), s(1)));
        record(0x101E, data((byte) 2, (byte) 0, (byte) 3, (byte) 1, 0, new byte[16], s(0x23), s(0x4D), s(0)));
        end();
        record(0x101D, data(s(1), new byte[16]));
        begin();
        record(0x101F, data(0.0, 0.0, 0.0, 0.0, 0.0, s(0x1F)));
        record(0x101E, data((byte) 2, (byte) 0, (byte) 3, (byte) 1, 0, new byte[16], s(0x23), s(0x4D), s(0)));
        end();
        record(0x1014, data(new byte[16], s(0), s(0)));
        begin();
        // The 150 is what the first test reads back as the bar type's gap.
        record(0x1017, data(s(0), s(150), s(0)));
        // With the flag set, one data label block sits before the record the test reads as the
        // legend and another closes the group, so the reader has to skip both.
        if (dataLabels) {
            record(0x0850, new byte[20]);
            record(0x1006, data(s(0xFFFF), s(0), s(0), s(0)));
            begin();
            end();
        }
        record(0x1015, data(0, 0, 0, 0, (byte) 3, (byte) 1, s(0x1F)));
        begin();
        end();
        if (dataLabels) {
            record(0x0850, new byte[20]);
        }
        // The first end closes the chart group's block and the second closes the axis parent's
        // block.
        end();
        end();
        // the title: a text linked to the chart (1) with its own string
        record(0x1025, data((byte) 2, (byte) 2, s(0), 0, 0, 0, 0, 0, s(0), s(0x4D), s(0), s(0)));
        begin();
        record(0x1027, data(s(1), s(0), s(0)));
        record(0x100D, data(s(0), text("Sales")));
        end();
        // the cached data: values (1) then category names (2); row: point, column: series
        record(0x0200, data(0, 3, s(0), s(2), s(0)));
        record(0x1065, data(s(1)));
        for (int sx = 0; sx < 2; sx++) {
            for (int px = 0; px < 3; px++) {
                // Each value is 10 * (sx + 1) + px: series 0 gets 10, 11 and 12, and series 1 gets
                // 20, 21 and 22.
                record(0x0203, data(s(px), s(sx), s(0), (double) (10 * (sx + 1) + px)));
            }
        }
        record(0x1065, data(s(2)));
        for (int sx = 0; sx < 2; sx++) {
            for (int px = 0; px < 3; px++) {
                byte[] label = ("Q" + (px + 1)).getBytes(StandardCharsets.ISO_8859_1);
                // Every series gets the same labels, Q1 to Q3. Each string is a 2-byte length, a
                // zero options byte and the characters.
                record(0x0204, data(s(px), s(sx), s(0), s(label.length), (byte) 0, label));
            }
        }
        end();
        // The stream end comes after the outermost end.
        record(0x000A, new byte[0]);
        return stream.toByteArray();
    }

    @Test
    public void columnChartIsReadWithItsSeriesAxesLegendTitleAndData() {
        Workbook book = new Workbook();
        // The sheet belongs to the workbook the reader is given. The null arguments are not used
        // by this stream.
        ChartBiffReader reader = new ChartBiffReader(null, null, null, book, new Sheet(book, 0), false);
        ChartContext cx = reader.parse(new ByteArrayInputStream(columnChart()), null);

        assertEquals(2, cx.getSeriesCount());
        assertEquals("North", cx.getSeries(0).getTitle());
        assertEquals(1, cx.getGroupCount());
        PlotArea area = cx.getPlotArea(0);
        assertNotNull(area.getAxis(PlotArea.CATEGORY_AXIS).categoryRange);
        assertNotNull(area.getAxis(PlotArea.VALUE_AXIS).valueRange);
        ChartGroup group = area.getChartGroup(0);
        assertTrue(group.isBar());
        assertEquals(150, ((com.tf.cvchart.doc.rec.charttype.BarType) group.chartType).gap);
        assertEquals(Legend.RIGHT, group.legend.legendRecord.legendPos);
        assertEquals("Sales", cx.chartTitle.textRecord.getText());
        assertNotNull(cx.primaryText);

        ChartData data = new ChartData(cx, group);
        // Series 1 should show the cached 20, 21 and 22, not values from cells.
        assertArrayEquals(new Double[] {20.0, 21.0, 22.0}, data.getValues(ChartData.VALUES, 1, false));
        assertArrayEquals(new String[] {"Q1", "Q2", "Q3"}, data.getCategoryNames());

        ChartView view = new ChartView(cx);
        RecordingRenderer r = new RecordingRenderer();
        view.layout(r, 0, 0, 400, 300);
        view.paint(r);
        assertTrue(r.texts().containsAll(Arrays.asList("Sales", "North", "South", "Q1", "Q2", "Q3")));
        // There is one row of shapes per series.
        assertEquals(2, view.getRoot().plot.groups.get(0).shapes.length);
    }

    @Test
    public void dataLabelBlocksLeaveTheChartGroupsOtherRecordsInPlace() {
        // This must be set before columnChart, because the flag is read while the stream is built.
        dataLabels = true;
        Workbook book = new Workbook();
        ChartBiffReader reader = new ChartBiffReader(null, null, null, book, new Sheet(book, 0), false);
        ChartContext cx = reader.parse(new ByteArrayInputStream(columnChart()), null);

        ChartGroup group = cx.getPlotArea(0).getChartGroup(0);
        assertNotNull(group.point);
        assertNotNull(group.dataFormat);
        assertEquals(Legend.RIGHT, group.legend.legendRecord.legendPos);
        assertEquals("Sales", cx.chartTitle.textRecord.getText());
    }

    /**
     * The Escher header is a 2-byte version and instance, a 2-byte record type and a 4-byte body
     * length, followed by the body.
     */
    private static byte[] escher(int verInstance, int type, byte[] body) {
        return data(s(verInstance), s(type), body.length, body);
    }

    @Test
    public void shapesOverAChartTakeTheirTypePropertiesAndAnchor() {
        // a group container holding one shape container: Sp (an oval, id 1025), OPT (fill
        // colour red), child anchor (10, 20)-(110, 70)
        byte[] sp = escher(3 << 4 | 2, 0xF00A, data(1025, 0));
        // Instance 1 is the count of properties. The fill colour value has red in its low byte,
        // and resolve returns it as 0xFF0000 in the low 24 bits.
        byte[] opt = escher(1 << 4 | 3, 0xF00B, data(s(0x0181), 0x0000FF));
        // The child anchor holds left, top, right and bottom, which getAnchor turns into x 10, y
        // 20, width 100 and height 50.
        byte[] anchor = escher(0, 0xF00F, data(10, 20, 110, 70));
        // Version 0xF marks a container, so the group and shape containers are walked for their
        // children.
        byte[] spContainer = escher(0xF, 0xF004, data(sp, opt, anchor));
        byte[] group = escher(0xF, 0xF003, spContainer);
        com.tf.cvchart.doc.GelFrameContainer sc = new com.tf.cvchart.doc.GelFrameContainer();
        MsoDrawingReader.readDrawing(new MsoDrawingReader.MsoRecordEntry(0x00EC, group), sc);
        assertEquals(1, sc.getShapeCount());
        assertEquals(3, sc.getShape(0).getShapeType());
        assertEquals(1025, sc.getShape(0).getShapeID());
        assertEquals(0xFF0000, sc.getShape(0).getFillFormat().getForeColor().resolve(sc.getShape(0)) & 0xFFFFFF);
        assertEquals(new java.awt.Rectangle(10, 20, 100, 50), sc.getAnchor(0));
    }
}
