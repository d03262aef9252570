/*
 * Checks that the DrawingML chart reader turns the chart parts of a generated .xlsx into chart
 * models that lay out and paint. Every test has the same shape. It takes bytes from
 * ChartTestFiles, edits a chart part's XML with withParts if needed, imports one part into a fresh
 * workbook through read, and then checks model fields or the texts a RecordingRenderer caught
 * through show. The column, line and pie charts are chart1, chart2 and chart3, in the order
 * ChartTestFiles creates them.
 */
package com.tf.cvcalc.filter.xlsx.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.seltatec.io.RoBinary;
import com.tf.cvchart.ChartTestFiles;
import com.tf.cvchart.doc.ChartContext;
import com.tf.cvchart.doc.ChartGroup;
import com.tf.cvchart.doc.Legend;
import com.tf.cvchart.doc.PlotArea;
import com.tf.cvchart.doc.rec.SeriesDataRecord;
import com.tf.cvchart.doc.rec.SeriesErrorBar;
import com.tf.cvchart.view.ChartView;
import com.tf.cvchart.view.RecordingRenderer;
import com.tf.cvchart.view.ctrl.data.ChartData;
import com.tf.io.TfIoFile;
import com.tf.spreadsheet.doc.Sheet;
import com.tf.spreadsheet.doc.Workbook;

import java.util.Arrays;

import org.junit.Test;

/**
 * Reads the chart parts of a .xlsx made with a column, a line and a pie chart over a few cells,
 * and shows them.
 */
public class DrawingMLChartImporter2Test {

    /**
     * Builds a new workbook with a sheet named "Data" for each import, so charts read from the
     * same file share no state. It fails the test at once if doImport reports false, before
     * getChart is called.
     */
    private static ChartContext read(TfIoFile file, String part) throws Exception {
        Workbook book = new Workbook();
        Sheet sheet = book.addSheet("Data");
        DrawingMLChartImporter2 importer = new DrawingMLChartImporter2(book, file, part, sheet, null);
        assertTrue(importer.doImport());
        return importer.getChart();
    }

    /**
     * Layout must run before paint. The 480 by 320 box is large enough for the title, legend and
     * axis labels that the callers look for among the recorded texts.
     */
    private static RecordingRenderer show(ChartContext cx) {
        ChartView view = new ChartView(cx);
        RecordingRenderer r = new RecordingRenderer();
        view.layout(r, 0, 0, 480, 320);
        view.paint(r);
        return r;
    }

    @Test
    public void columnLineAndPieChartsOfAnXlsxAreReadAndShown() throws Exception {
        // One in-memory file serves all three reads, since each read names its own part.
        TfIoFile file = TfIoFile.fromBinary(RoBinary.create(ChartTestFiles.makeXlsx()));

        ChartContext column = read(file, "xl/charts/chart1.xml");
        // Each generated chart has one plot area with one chart group, so index 0 is the only
        // group.
        ChartGroup bars = column.getPlotArea(0).getChartGroup(0);
        assertTrue(bars.isBar() && !bars.isHorizontal());
        assertEquals(2, column.getSeriesCount());
        ChartData data = new ChartData(column, bars);
        // Series 1 is South, whose cells hold 5 + 10 * r for r = 0..2, giving 5, 15 and 25.
        assertArrayEquals(new Double[] {5.0, 15.0, 25.0}, data.getValues(ChartData.VALUES, 1, false));
        assertArrayEquals(ChartTestFiles.MONTHS, data.getCategoryNames());
        // Only the first chart gets a right-hand legend in ChartTestFiles; the others are placed
        // at the bottom.
        assertEquals(Legend.RIGHT, column.getLegend().legendRecord.legendPos);
        assertTrue(show(column).texts().containsAll(Arrays.asList("Sales", "North", "South", "Jan", "Mar")));

        ChartContext line = read(file, "xl/charts/chart2.xml");
        assertTrue(line.getPlotArea(0).getChartGroup(0).isLine());
        assertEquals(Legend.BOTTOM, line.getLegend().legendRecord.legendPos);
        assertTrue(show(line).texts().containsAll(Arrays.asList("Trend", "North", "South", "Feb")));

        ChartContext pie = read(file, "xl/charts/chart3.xml");
        ChartGroup slices = pie.getPlotArea(0).getChartGroup(0);
        assertTrue(slices.isPie());
        assertEquals(1, pie.getSeriesCount());
        // The 10 is the explosion that ChartTestFiles sets on the pie's only series.
        assertEquals(10, pie.getSeries(0).seriesFormat.pieFormat.explosion);
        // a pie's legend names its points
        assertTrue(show(pie).texts().containsAll(Arrays.asList("Share", "Jan", "Feb", "Mar")));
    }

    /**
     * The rules of the chart parts' tags: a point's label (c:dLbl's c:idx) apart from its
     * series', error bars along x of one direction, a legend entry of no series, a c:delete of
     * false, and a pivot chart, which keeps its labels and legend as the table has them.
     */
    @Test
    public void labelErrorBarDeleteAndPivotRules() throws Exception {
        // Three edits to the line chart. A c:dLbls is placed before the first c:cat, holding a
        // centred label for point 1 and an inBase position for the whole series. Error bars are
        // added after South's name. A legend entry with index 5 is deleted, but the chart has only
        // two series.
        byte[] xlsx = ChartTestFiles.withParts(ChartTestFiles.makeXlsx(), "xl/charts/chart2.xml", new String[][] {
            {"<c:cat>", "<c:dLbls><c:dLbl><c:idx val=\"1\"/><c:dLblPos val=\"ctr\"/></c:dLbl><c:dLblPos val=\"inBase\"/></c:dLbls><c:cat>"},
            {"<c:v>South</c:v></c:tx>", "<c:v>South</c:v></c:tx><c:errBars><c:errDir val=\"x\"/><c:errBarType val=\"minus\"/>"
                    + "<c:errValType val=\"percentage\"/><c:noEndCap val=\"1\"/><c:val val=\"10\"/></c:errBars>"},
            {"<c:legendPos val=\"b\"/>", "<c:legendPos val=\"b\"/><c:legendEntry><c:idx val=\"5\"/><c:delete val=\"1\"/></c:legendEntry>"},
        });
        ChartContext line = read(TfIoFile.fromBinary(RoBinary.create(xlsx)), "xl/charts/chart2.xml");
        // Point 1 of series 0 keeps its own label position, which the test expects as 3 for ctr.
        // Index -1 stands for the series-wide format, expected as 4 for inBase.
        assertEquals(3, line.getDataPoint(0, 1).pointFormat.getLabelPosition());
        assertEquals(4, line.getDataPoint(0, -1).pointFormat.getLabelPosition());
        // The error bars belong to series 1 because the edit put them inside South's c:ser.
        SeriesErrorBar bar = line.getErrorBars(1).get(0).errorBar;
        assertEquals(1, line.getErrorBars(1).size());
        // The test expects these numbers from the minus and percentage tags. c:noEndCap 1 turns
        // capped off, and c:val 10 becomes relativeValue.
        assertEquals(2, bar.errorBarType);
        assertEquals(1, bar.barsType);
        assertEquals(10, bar.relativeValue, 0);
        assertFalse(bar.capped);
        // Index 5 matches no series, so the deleted entry attaches to neither series'
        // legendEntries.
        assertTrue(line.getSeries(0).legendEntries.isEmpty() && line.getSeries(1).legendEntries.isEmpty());
        assertTrue(show(line).texts().containsAll(Arrays.asList("North", "South", "Jan", "10")));

        // The column chart becomes a pivot chart. It gets a c:pivotSource, a series-wide inBase
        // label, and a deletion of legend entry 1, which is South.
        byte[] pivot = ChartTestFiles.withParts(ChartTestFiles.makeXlsx(), "xl/charts/chart1.xml", new String[][] {
            {"<c:chart>", "<c:pivotSource><c:name>[book.xlsx]Data!PivotTable1</c:name><c:fmtId val=\"0\"/></c:pivotSource><c:chart>"},
            {"<c:cat>", "<c:dLbls><c:dLblPos val=\"inBase\"/></c:dLbls><c:cat>"},
            {"<c:legendPos val=\"r\"/>", "<c:legendPos val=\"r\"/><c:legendEntry><c:idx val=\"1\"/><c:delete val=\"1\"/></c:legendEntry>"},
        });
        ChartContext column = read(TfIoFile.fromBinary(RoBinary.create(pivot)), "xl/charts/chart1.xml");
        // For a pivot chart the series-wide label format is not kept, so no data point exists at
        // index -1.
        assertNull(column.getDataPoint(0, -1));
        // South's legend entry is still drawn even though the part deletes it.
        assertTrue(show(column).texts().contains("South"));
    }

    /**
     * A combination chart: South's line on a secondary axis group, whose value axis and (hidden)
     * category axis follow the primary ones; the primary value axis keeps its scale.
     */
    @Test
    public void aSecondaryAxisGroupLeavesThePrimaryAxesAsTheyAre() throws Exception {
        // The edits apply in order, each to the first match. The first moves the line chart's
        // closing axis ids to 3 and 2. The second closes the chart after North with ids 0 and 1
        // and opens a second c:lineChart for South, which then ends with ids 3 and 2. The third
        // gives axis 1 a fixed maximum of 100. The fourth adds value axis 2 on the right, crossing
        // at the maximum, and a deleted category axis 3.
        byte[] xlsx = ChartTestFiles.withParts(ChartTestFiles.makeXlsx(), "xl/charts/chart2.xml", new String[][] {
            {"<c:axId val=\"0\"/><c:axId val=\"1\"/></c:lineChart>", "<c:axId val=\"3\"/><c:axId val=\"2\"/></c:lineChart>"},
            {"</c:ser><c:ser>", "</c:ser><c:axId val=\"0\"/><c:axId val=\"1\"/></c:lineChart><c:lineChart><c:ser>"},
            {"<c:axId val=\"1\"/><c:scaling><c:orientation val=\"minMax\"/>", "<c:axId val=\"1\"/><c:scaling><c:orientation val=\"minMax\"/><c:max val=\"100\"/>"},
            {"</c:valAx>", "</c:valAx><c:valAx><c:axId val=\"2\"/><c:scaling><c:orientation val=\"minMax\"/></c:scaling><c:delete val=\"false\"/>"
                    + "<c:axPos val=\"r\"/><c:crossAx val=\"3\"/><c:crosses val=\"max\"/></c:valAx><c:catAx><c:axId val=\"3\"/>"
                    + "<c:scaling><c:orientation val=\"minMax\"/></c:scaling><c:delete val=\"true\"/><c:axPos val=\"b\"/><c:crossAx val=\"2\"/></c:catAx>"},
        });
        ChartContext line = read(TfIoFile.fromBinary(RoBinary.create(xlsx)), "xl/charts/chart2.xml");
        PlotArea plot = line.getPlotArea(0);
        SeriesDataRecord values = plot.getAxis(PlotArea.VALUE_AXIS).valueRange;
        // The primary value axis keeps the fixed maximum of 100 from axis 1, so the secondary axis
        // group did not overwrite its scale.
        assertFalse(values.autoMax);
        assertEquals(100, values.seriesMax, 0);
    }
}
