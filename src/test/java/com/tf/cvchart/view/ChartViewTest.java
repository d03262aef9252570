/*
 * Lays out and paints chart models built in memory and checks the geometry and texts that
 * ChartView produces. chart assembles a chart context with a category and a value axis and one
 * chart group, whose type is set by the given consumer. paint lays a view out at 400 by 300 and
 * paints it into a RecordingRenderer. The tests then read the controllers' shapes, lines and
 * bounds, or the recorded texts and fills.
 */
package com.tf.cvchart.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tf.cvchart.doc.ChartContext;
import com.tf.cvchart.doc.ChartGroup;
import com.tf.cvchart.doc.ChartSeries;
import com.tf.cvchart.doc.ChartSeries2;
import com.tf.cvchart.doc.DataPoint;
import com.tf.cvchart.doc.Legend;
import com.tf.cvchart.doc.PlotArea;
import com.tf.cvchart.doc.rec.CatSerRange;
import com.tf.cvchart.doc.rec.ChartFormatRecord;
import com.tf.cvchart.doc.rec.SeriesDataRecord;
import com.tf.cvchart.doc.rec.SeriesText;
import com.tf.cvchart.doc.rec.charttype.BarType;
import com.tf.cvchart.doc.rec.charttype.LineType;
import com.tf.cvchart.doc.rec.charttype.PieType;
import com.tf.cvchart.view.ctrl.ChartGroupController;
import com.tf.cvchart.view.ctrl.ChartRootController;
import com.tf.cvchart.view.ctrl.PlotController;

import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Rectangle2D;

import org.junit.Test;

/**
 * Lays out and paints charts built as the readers build them: a column, a line and a pie chart.
 */
public class ChartViewTest {

    /**
     * names and values must line up one to one, and each values array becomes one series in order.
     * categories may be null, and the title is skipped when null. The chart group must get its
     * type from the consumer before the area is added. valueCount is set from each array's length.
     */
    static ChartContext chart(java.util.function.Consumer<ChartGroup> type, String title, String[] names, String[] categories, Double[]... values) {
        ChartContext cx = new ChartContext(null);
        PlotArea area = new PlotArea(cx);
        area.setAxis(PlotArea.CATEGORY_AXIS, new ChartSeries(cx, (short) 0, new CatSerRange()));
        area.setAxis(PlotArea.VALUE_AXIS, new ChartSeries(cx, (short) 1, new SeriesDataRecord(), null));
        ChartGroup group = new ChartGroup(cx, new ChartFormatRecord((short) 0, (short) 0));
        type.accept(group);
        group.legend = new Legend(cx);
        area.addChartGroup(group);
        cx.addGroup(area);
        for (int i = 0; i < values.length; i++) {
            ChartSeries2 s = new ChartSeries2(cx);
            s.seriesText = new SeriesText();
            s.seriesText.setText(names[i]);
            s.values = values[i];
            s.categories = categories;
            s.seriesRecord.valueCount = (short) values[i].length;
            cx.addSeries(s);
        }
        if (title != null) {
            cx.chartTitle = new DataPoint(cx);
            cx.chartTitle.textRecord = new SeriesText();
            cx.chartTitle.textRecord.setText(title);
        }
        return cx;
    }

    /** The number of pieces a path is drawn in. */
    static int moveCount(java.awt.geom.Path2D path) {
        int moves = 0;
        for (java.awt.geom.PathIterator it = path.getPathIterator(null); !it.isDone(); it.next()) {
            if (it.currentSegment(new double[6]) == java.awt.geom.PathIterator.SEG_MOVETO) {
                moves++;
            }
        }
        return moves;
    }

    /**
     * Layout must come before paint, which draws the bounds computed by layout. Calling this again
     * re-lays the same view, as tests do after changing the model.
     */
    static RecordingRenderer paint(ChartView view) {
        RecordingRenderer r = new RecordingRenderer();
        view.layout(r, 0, 0, 400, 300);
        view.paint(r);
        return r;
    }

    @Test
    public void columnChartDrawsABarPerValueWithAxesLegendAndTitle() {
        ChartContext cx = chart(g -> g.setBar(new BarType()), "Sales", new String[] {"North", "South"},
                new String[] {"Q1", "Q2", "Q3"}, new Double[] {10.0, 20.0, 30.0}, new Double[] {5.0, 15.0, 25.0});
        ChartView view = new ChartView(cx);
        RecordingRenderer r = paint(view);

        ChartRootController root = view.getRoot();
        PlotController plot = root.plot;
        ChartGroupController group = plot.groups.get(0);
        // six bars, the taller value the taller bar, all standing on the value axis' 0
        double base = plot.valueToScreen(0);
        for (int sx = 0; sx < 2; sx++) {
            for (int px = 0; px < 3; px++) {
                Rectangle2D bar = group.shapes[sx][px].getBounds2D();
                assertEquals(base, bar.getMaxY(), 0.5);
            }
        }
        // North's values are 10 and 30, so its third bar is three times as tall as its first, to
        // within 1 pixel.
        assertEquals(3 * group.shapes[0][0].getBounds2D().getHeight(), group.shapes[0][2].getBounds2D().getHeight(), 1);
        // a cluster's bars stand side by side inside their category
        assertTrue(group.shapes[0][0].getBounds2D().getMaxX() <= group.shapes[1][0].getBounds2D().getMinX() + 0.5);
        // axis scale 0..35 by 5, its labels, the category labels, legend names and title are drawn
        assertEquals(0, plot.valueAxis.min, 0);
        // The largest value, 30, gives an axis maximum of 35 with steps of 5.
        assertEquals(35, plot.valueAxis.max, 0);
        assertTrue(r.texts().containsAll(java.util.Arrays.asList("Sales", "North", "South", "Q1", "Q2", "Q3", "0", "35")));
        // each series is filled in its own automatic colour
        int north = group.getFillColor(r, 0, 0), south = group.getFillColor(r, 1, 0);
        assertTrue(north != south);
        // North's colour is filled once more than its three bars.
        assertEquals(3, r.fills(north).size() - 1);
        assertNotNull(root.title);
        // The title ends above the plot area, and the legend starts right of it.
        assertTrue(root.title.bounds.y + root.title.bounds.height <= plot.bounds.y);
        assertTrue(root.legend.bounds.x >= plot.bounds.x + plot.bounds.width);
    }

    @Test
    public void lineChartJoinsThePointsOfEachSeries() {
        // The third value is null, so the series has a gap between "x" and "z".
        ChartContext cx = chart(g -> g.setLine(new LineType()), null, new String[] {"A"},
                new String[] {"w", "x", "y", "z"}, new Double[] {1.0, 2.0, null, 3.0});
        ChartView view = new ChartView(cx);
        paint(view);
        ChartGroupController group = view.getRoot().plot.groups.get(0);
        // a gap leaves the point out and breaks the line
        assertNull(group.shapes[0][2]);
        Rectangle2D first = group.shapes[0][0].getBounds2D(), last = group.shapes[0][3].getBounds2D();
        // Screen y grows downward, so the last point, 3, has a smaller centre y than the first, 1.
        assertTrue(last.getCenterY() < first.getCenterY());
        assertEquals(2, moveCount(group.lines[0]));
        assertNull(view.getRoot().title);
        // the chart may span the gap, or plot the empty cell as zero
        cx.sheetProps.mode = 2;
        paint(view);
        // Each paint lays out again and rebuilds the group controllers, so the group is fetched
        // anew.
        group = view.getRoot().plot.groups.get(0);
        assertEquals(1, moveCount(group.lines[0]));
        cx.sheetProps.mode = 1;
        paint(view);
        group = view.getRoot().plot.groups.get(0);
        assertEquals(view.getRoot().plot.valueToScreen(0), group.shapes[0][2].getBounds2D().getCenterY(), 0.5);
    }

    @Test
    public void pieChartSlicesShareTheCircleByValue() {
        ChartContext cx = chart(g -> g.setPie(new PieType()), "Share", new String[] {"Fruit"},
                new String[] {"Apples", "Pears", "Plums"}, new Double[] {50.0, 25.0, 25.0});
        ChartView view = new ChartView(cx);
        RecordingRenderer r = paint(view);
        ChartGroupController group = view.getRoot().plot.groups.get(0);
        Shape[] slices = group.shapes[0];
        // 50 of a total of 100 is half the circle, and 25 is a quarter. The extents are negative,
        // so the slices run clockwise in Arc2D's angle system.
        assertEquals(-180, ((Arc2D) slices[0]).getAngleExtent(), 1e-6);
        assertEquals(-90, ((Arc2D) slices[1]).getAngleExtent(), 1e-6);
        // the first slice starts at 12 o'clock, the next where it ends
        assertEquals(90, ((Arc2D) slices[0]).getAngleStart(), 1e-6);
        // The second slice starts where the first ends: 90 - 180 = -90.
        assertEquals(-90, ((Arc2D) slices[1]).getAngleStart(), 1e-6);
        // no axes; the legend names the points, each in its own colour
        assertTrue(r.texts().containsAll(java.util.Arrays.asList("Apples", "Pears", "Plums", "Share")));
        assertTrue(group.getFillColor(r, 0, 0) != group.getFillColor(r, 0, 1));
        // A pie's legend has one entry per point, not per series.
        assertEquals(3, view.getRoot().legend.entries.size());
    }

    /**
     * There are no assertions: the test passes if layout and paint do not throw for any case, at
     * either 400 by 300 or 0 by 0.
     */
    @Test
    public void chartsWithoutDataOrRoomAreDrawnEmpty() {
        // a chart group without series, a series without values, a pie of zeros, no plot area
        ChartContext noSeries = chart(g -> g.setBar(new BarType()), "Empty", new String[0], new String[0]);
        // With null categories and all-null values, no point can be drawn.
        ChartContext noValues = chart(g -> g.setLine(new LineType()), null, new String[] {"A"}, null, new Double[] {null, null});
        ChartContext zeros = chart(g -> g.setPie(new PieType()), null, new String[] {"A"}, null, new Double[] {0.0, 0.0});
        // This context has no plot area at all.
        ChartContext nothing = new ChartContext(null);
        for (ChartContext cx : new ChartContext[] {noSeries, noValues, zeros, nothing}) {
            ChartView view = new ChartView(cx);
            RecordingRenderer r = new RecordingRenderer();
            view.layout(r, 0, 0, 400, 300);
            view.paint(r);
            view.layout(r, 0, 0, 0, 0);
            view.paint(r);
        }
    }

    @Test
    public void upAndDownBarsSpanTheFirstAndLastSeriesOfALineChart() {
        // On Mon, Open is 10 and Close is 20, which rises and gives an up bar from 10 to 20. On
        // Tue, Open is 30 and Close is 15, which falls and gives a down bar whose top is at 30.
        ChartContext cx = chart(g -> g.setLine(new LineType()), null, new String[] {"Open", "Close"},
                new String[] {"Mon", "Tue"}, new Double[] {10.0, 30.0}, new Double[] {20.0, 15.0});
        ChartGroup group = cx.getPlotArea(0).getChartGroup(0);
        // Setting both drop bars makes the group's first child hold an up/down bar item per
        // category.
        group.firstDropBar = new com.tf.cvchart.doc.DropBar(cx);
        group.secondDropBar = new com.tf.cvchart.doc.DropBar(cx);
        ChartView view = new ChartView(cx);
        paint(view);
        PlotController plot = view.getRoot().plot;
        com.tf.cvchart.view.ctrl.ChartController bars = plot.groups.get(0).getChild(0);
        com.tf.cvchart.view.ctrl.UpDownBarItem up = (com.tf.cvchart.view.ctrl.UpDownBarItem) bars.getChild(0);
        com.tf.cvchart.view.ctrl.UpDownBarItem down = (com.tf.cvchart.view.ctrl.UpDownBarItem) bars.getChild(1);
        // The test expects direction 0 for the rising day and 1 for the falling day.
        assertEquals(0, up.direction);
        assertEquals(1, down.direction);
        assertEquals(plot.valueToScreen(20), up.bar.getMinY(), 0.5);
        assertEquals(plot.valueToScreen(10), up.bar.getMaxY(), 0.5);
        assertEquals(plot.valueToScreen(30), down.bar.getMinY(), 0.5);
    }

    @Test
    public void valueAxisLabelsTakeTheAxisNumberFormat() {
        // With values 0.25 and 0.5, the test expects axis labels that include 0.1 and 0.6.
        ChartContext cx = chart(g -> g.setBar(new BarType()), null, new String[] {"Share"},
                new String[] {"a", "b"}, new Double[] {0.25, 0.5});
        com.tf.spreadsheet.doc.Workbook book = new com.tf.spreadsheet.doc.Workbook();
        // The chart gets a sheet in a workbook before the labels are formatted.
        cx.sheet = book.addSheet("Data");
        ChartView view = new ChartView(cx);
        assertTrue(paint(view).texts().containsAll(java.util.Arrays.asList("0.1", "0.6")));
        // the axis' IFmt: built-in format 9, "0%"
        cx.getPlotArea(0).getAxis(PlotArea.VALUE_AXIS).numberFormat = new com.tf.cvchart.doc.rec.FormatIndex();
        // Once the index is set, the same axis values are labelled as percents, so 0.1 becomes 10%
        // and 0.6 becomes 60%.
        cx.getPlotArea(0).getAxis(PlotArea.VALUE_AXIS).numberFormat.formatIndex = 9;
        assertTrue(paint(view).texts().containsAll(java.util.Arrays.asList("10%", "60%")));
    }
}
