/*
 * Checks the chart parts beyond the series: an .xlsx is built and the XML fragments in PARTS are
 * spliced into its chart part. The file is opened through CalcViewerActivity as a viewer intent
 * would, and the "Trend" chart is picked out of the first sheet's drawing. Each test then checks
 * the parsed chart records and draws a ChartView into a RecordingRenderer at 480 x 320. The
 * recorded text and shape bounds are compared with the plot's geometry. Every test opens its own
 * copy in a fresh temporary folder.
 */
package com.tf.thinkdroid.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.tf.cvcalc.doc.CVHostControlShape;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvchart.ChartTestFiles;
import com.tf.cvchart.doc.ChartContext;
import com.tf.cvchart.doc.ChartSeries2;
import com.tf.cvchart.view.ChartView;
import com.tf.cvchart.view.RecordingRenderer;
import com.tf.cvchart.view.ctrl.ChartGroupController;
import com.tf.cvchart.view.ctrl.ChartPaint;
import com.tf.cvchart.view.ctrl.TrendlineController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The parts of an .xlsx chart beyond its series, as the viewer opens and draws
 * them: the line chart "Trend" (North 10, 20, 30; South 5, 15, 25) with North's data labels
 * (values) above its points in the format 0.0, a linear trendline showing its equation, error bars of 2 both
 * ways, South's legend entry and the category axis deleted, the value axis in the values' format,
 * and a data table.
 */
@RunWith(RobolectricTestRunner.class)
public class CalcChartPartsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each row pairs a fragment of xl/charts/chart2.xml with the text handed to
     * ChartTestFiles.withParts for it; most replacements keep the fragment and add elements beside
     * it. Labels, trendline and error bars land before the first c:cat, inside the first series,
     * North. The first c:numCache gains the 0.0 format. The bottom axis's delete is set. The left
     * axis links its format to the source. The data table follows the value axis, and legend entry
     * 1, South, is deleted.
     */
    static final String[][] PARTS = {
        {"<c:cat>", "<c:dLbls><c:dLblPos val=\"t\"/><c:showLegendKey val=\"0\"/><c:showVal val=\"1\"/></c:dLbls>"
                + "<c:trendline><c:trendlineType val=\"linear\"/><c:dispRSqr val=\"0\"/><c:dispEq val=\"1\"/></c:trendline>"
                + "<c:errBars><c:errDir val=\"y\"/><c:errBarType val=\"both\"/><c:errValType val=\"fixedVal\"/><c:val val=\"2\"/></c:errBars><c:cat>"},
        {"<c:numCache>", "<c:numCache><c:formatCode>0.0</c:formatCode>"},
        {"<c:delete val=\"false\"/><c:axPos val=\"b\"/>", "<c:delete val=\"1\"/><c:axPos val=\"b\"/>"},
        {"<c:axPos val=\"l\"/>", "<c:axPos val=\"l\"/><c:numFmt formatCode=\"General\" sourceLinked=\"1\"/>"},
        {"</c:valAx>", "</c:valAx><c:dTable><c:showHorzBorder val=\"1\"/><c:showKeys val=\"1\"/></c:dTable>"},
        {"<c:legendPos val=\"b\"/>", "<c:legendPos val=\"b\"/><c:legendEntry><c:idx val=\"1\"/><c:delete val=\"1\"/></c:legendEntry>"},
    };

    /** The line chart of the workbook as the viewer opened it. */
    private ChartContext openTrendChart() throws Exception {
        File file = folder.newFile("parts.xlsx");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file is written and closed before the activity is started, so the viewer reads
            // it complete.
            out.write(ChartTestFiles.withParts(ChartTestFiles.makeXlsx(), "xl/charts/chart2.xml", PARTS));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        CalcViewerActivity activity = Robolectric.buildActivity(CalcViewerActivity.class, intent).setup().get();
        // Loading runs through the main looper: the loop idles it until every sheet is loaded or
        // 30 seconds pass, and the assertion then fails loudly rather than the search failing
        // later.
        long end = System.currentTimeMillis() + 30000;
        while (!activity.allSheetsLoaded && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("the workbook was shown", activity.allSheetsLoaded);
        Sheet sheet = (Sheet) activity.getBook().getSheet(0);
        // The workbook holds more than one chart, so the chart is chosen by its title text rather
        // than by position.
        for (int i = 0; i < sheet.getDrawing().getShapeCount(); i++) {
            if (sheet.getDrawing().getShape(i) instanceof CVHostControlShape) {
                ChartContext chart = (ChartContext) ((CVHostControlShape) sheet.getDrawing().getShape(i)).getHostObject();
                if ("Trend".equals(chart.chartTitle.textRecord.getText())) {
                    return chart;
                }
            }
        }
        throw new AssertionError("no line chart");
    }

    private static RecordingRenderer draw(ChartView view) {
        RecordingRenderer r = new RecordingRenderer();
        // layout must come before paint, since painting uses the bounds the layout gave each part.
        view.layout(r, 0, 0, 480, 320);
        view.paint(r);
        return r;
    }

    /**
     * c:delete and c:formatCode: the category axis shows no labels, the value axis' labels take
     * the values' format (sourceLinked), and the legend names North alone.
     */
    @Test
    public void deletedAxisAndLegendEntryAreNotDrawnAndTheAxisTakesTheValuesFormat() throws Exception {
        ChartContext chart = openTrendChart();
        // South keeps one legend entry record, the one marked deleted, yet the drawn legend below
        // lists North alone.
        assertEquals(1, chart.getSeries(1).legendEntries.size());
        ChartView view = new ChartView(chart);
        RecordingRenderer r = draw(view);
        ArrayList<String> texts = r.texts();
        // Values appear as 10.0 and 30.0 because the value axis's labels take the 0.0 format of
        // the cached values.
        assertTrue(texts.contains("North") && texts.contains("10.0") && texts.contains("30.0"));
        assertFalse(view.getRoot().plot.categoryAxis.hasLabels());
        for (RecordingRenderer.Op op : r.ops) {
            // Jan stands only in the data table's header
            assertTrue(!"Jan".equals(op.text) || view.getRoot().plot.dataTable.contains(op.bounds.getCenterX(), op.bounds.getCenterY()));
        }
        assertEquals(1, view.getRoot().legend.entries.size());
        assertEquals("North", view.getRoot().legend.entries.get(0).text);
    }

    /** c:trendline: North's least-squares line y = 10x + 0 is drawn over its points, with its equation. */
    @Test
    public void trendlineIsDrawnWithItsEquation() throws Exception {
        ChartContext chart = openTrendChart();
        ChartView view = new ChartView(chart);
        RecordingRenderer r = draw(view);
        ChartGroupController group = view.getRoot().plot.groups.get(0);
        TrendlineController trend = null;
        for (int i = 0; i < group.getChildCount(); i++) {
            // The last trendline child found is kept; without one, trend stays null and the next
            // line fails.
            trend = group.getChild(i) instanceof TrendlineController ? (TrendlineController) group.getChild(i) : trend;
        }
        // Categories count from 1, so North's points are (1,10), (2,20), (3,30), fitting y = 10x +
        // 0 exactly.
        assertEquals(1, trend.firstX, 1e-9);
        assertEquals(30, trend.maxY, 1e-9);
        assertTrue(r.texts().contains("y = 10x + 0"));
        // the line runs from North's first point to its last
        java.awt.geom.Rectangle2D line = trend.outline.getBounds2D();
        java.awt.geom.Rectangle2D first = group.shapes[0][0].getBounds2D(), last = group.shapes[0][2].getBounds2D();
        // Screen y grows downward, so the first and lowest point sits at the outline's bottom and
        // the last at its top.
        assertEquals(first.getCenterX(), line.getMinX(), 0.5);
        assertEquals(first.getCenterY(), line.getMaxY(), 0.5);
        assertEquals(last.getCenterY(), line.getMinY(), 0.5);
        // stroked in black, two hairlines wide
        boolean stroked = false;
        for (RecordingRenderer.Op op : r.fills(ChartPaint.BLACK)) {
            java.awt.geom.Rectangle2D b = op.shape.getBounds2D();
            // A black fill whose bounds lie within 2 pixels of the trendline's outline on every
            // side counts as the stroke.
            stroked |= Math.abs(b.getMinX() - line.getMinX()) < 2 && Math.abs(b.getMaxX() - line.getMaxX()) < 2
                    && Math.abs(b.getMinY() - line.getMinY()) < 2 && Math.abs(b.getMaxY() - line.getMaxY()) < 2;
        }
        assertTrue(stroked);
    }

    /** c:dLbls with c:dLblPos and c:formatCode: North's values in the format 0.0 above its points (5). */
    @Test
    public void dataLabelsAreDrawnAtTheirPosition() throws Exception {
        ChartContext chart = openTrendChart();
        // Series 0 with point -1 reads the series-wide point format, whose label position 5 is the
        // one the title calls above.
        assertEquals(5, chart.getDataPoint(0, -1).pointFormat.getLabelPosition());
        assertEquals(0x1, chart.getSeries(0).seriesFormat.attachedLabel.flags);
        ChartView view = new ChartView(chart);
        RecordingRenderer r = draw(view);
        // shapes[0][1] is North's second point, the value 20.
        java.awt.geom.Rectangle2D point = view.getRoot().plot.groups.get(0).shapes[0][1].getBounds2D();
        boolean above = false;
        for (RecordingRenderer.Op op : r.ops) {
            // The label must be centred over the point within 2 pixels, and end no lower than 1
            // pixel below the point's top.
            above |= "20.0".equals(op.text) && Math.abs(op.bounds.getCenterX() - point.getCenterX()) < 2
                    && op.bounds.getMaxY() <= point.getMinY() + 1;
        }
        assertTrue("North's 20 labelled above its point", above);
    }

    /**
     * c:errBarType and c:dTable: a plus and a minus y error bar of 2 (fixed) on North, drawn from
     * each of its points, and the data table with horizontal borders and keys under the plot:
     * the months, then North's values under them.
     */
    @Test
    public void errorBarsAndTheDataTableAreDrawn() throws Exception {
        ChartContext chart = openTrendChart();
        // The single c:errBars with both directions becomes two error-bar series for North, each
        // with the fixed value 2.
        ArrayList<ChartSeries2> bars = chart.getErrorBars(0);
        assertEquals(2, bars.size());
        assertEquals(3, bars.get(0).errorBar.errorBarType);
        assertEquals(4, bars.get(1).errorBar.errorBarType);
        assertEquals(2, bars.get(0).errorBar.relativeValue, 0);
        assertEquals(2, bars.get(0).errorBar.barsType);
        // The error-bar series are also kept among the chart's lines.
        assertTrue(chart.lines.containsAll(bars));
        ChartView view = new ChartView(chart);
        RecordingRenderer r = draw(view);
        ChartGroupController group = view.getRoot().plot.groups.get(0);
        // Three points times two directions give six bars; the plus bars come first (0 to 2), then
        // the minus bars (3 to 5).
        assertEquals(6, group.errorBars.size());
        // North's 10 has its plus bar up to 12 and its minus bar down to 8
        java.awt.geom.Rectangle2D plus = group.errorBars.get(0).getBounds2D(), minus = group.errorBars.get(3).getBounds2D();
        // For the point 10, the plus bar spans screen y of 12 to 10, and the minus bar reaches
        // down to 8.
        assertEquals(view.getRoot().plot.valueToScreen(12), plus.getMinY(), 0.5);
        assertEquals(view.getRoot().plot.valueToScreen(10), plus.getMaxY(), 0.5);
        assertEquals(view.getRoot().plot.valueToScreen(8), minus.getMaxY(), 0.5);
        assertEquals(group.shapes[0][0].getBounds2D().getCenterX(), plus.getCenterX(), 0.5);
        java.awt.Rectangle table = view.getRoot().plot.dataTable, jan = null, ten = null;
        for (RecordingRenderer.Op op : r.ops) {
            jan = "Jan".equals(op.text) ? op.bounds : jan;
            // The last "Jan" drawn and the last "10.0" inside the table are kept; an axis label
            // 10.0 outside the table is skipped.
            ten = "10.0".equals(op.text) && table.contains(op.bounds.getCenterX(), op.bounds.getCenterY()) ? op.bounds : ten;
        }
        assertTrue(table.contains(jan.getCenterX(), jan.getCenterY()));
        // The table's column for Jan is centred under North's first point, and its value sits
        // below the header.
        assertEquals(plus.getCenterX(), jan.getCenterX(), 1);
        assertEquals(jan.getCenterX(), ten.getCenterX(), 1);
        assertTrue(ten.y > jan.y);
        assertNotNull(chart.dataTable);
        // The table's flags come from the c:dTable settings, and the record is checked alongside
        // the drawn table.
        assertEquals(0x9, chart.dataTable.tableRecord.flags);
    }
}
