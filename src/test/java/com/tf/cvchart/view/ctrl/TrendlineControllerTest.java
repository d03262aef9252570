/*
 * Builds an .xlsx line chart whose XML gains trendlines (a moving average, a polynomial and a
 * linear fit held at an intercept on North, and an exponential fit on South), lays it out and
 * paints it, then reads the TrendlineController children of the plot's first group. It checks the
 * sample points each fit produces, the forward and backward extent, whether an equation label is
 * added as a child, and the equation text drawn. A fit that cannot be made leaves its samples and
 * outline null.
 */
package com.tf.cvchart.view.ctrl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.seltatec.io.RoBinary;
import com.tf.cvcalc.filter.xlsx.reader.DrawingMLChartImporter2;
import com.tf.cvchart.ChartTestFiles;
import com.tf.cvchart.view.ChartView;
import com.tf.cvchart.view.RecordingRenderer;
import com.tf.io.TfIoFile;
import com.tf.spreadsheet.doc.Workbook;

import java.util.ArrayList;

import org.junit.Test;

/**
 * The fits of the trendlines that an .xlsx line chart gives its series (North 10, 20, 30 at x 1
 * to 3; South 0, 15, 25), as the chart view lays them out.
 */
public class TrendlineControllerTest {

    /**
     * Every trendline asks for its equation, so an absent label shows that the type itself does
     * not get one.
     */
    private static String trendline(String type, String options) {
        return "<c:trendline><c:trendlineType val=\"" + type + "\"/>" + options + "<c:dispEq val=\"1\"/></c:trendline>";
    }

    @Test
    public void trendlinesFitTheirTypesAndOptions() throws Exception {
        String north = trendline("movingAvg", "<c:period val=\"2\"/>")
                + trendline("poly", "<c:order val=\"2\"/>")
                + trendline("linear", "<c:forward val=\"1\"/><c:backward val=\"0.5\"/><c:intercept val=\"5\"/>");
        byte[] xlsx = ChartTestFiles.withParts(ChartTestFiles.makeXlsx(), "xl/charts/chart2.xml", new String[][] {
            {"<c:cat>", north + "<c:cat>"},
            {"<c:v>5.0</c:v>", "<c:v>0.0</c:v>"},
            {"<c:v>South</c:v></c:tx>", "<c:v>South</c:v></c:tx>" + trendline("exp", "")},
        });
        Workbook book = new Workbook();
        DrawingMLChartImporter2 importer = new DrawingMLChartImporter2(book, TfIoFile.fromBinary(RoBinary.create(xlsx)),
                "xl/charts/chart2.xml", book.addSheet("Data"), null);
        assertTrue(importer.doImport());
        ChartView view = new ChartView(importer.getChart());
        RecordingRenderer r = new RecordingRenderer();
        view.layout(r, 0, 0, 480, 320);
        view.paint(r);
        ChartGroupController group = view.getRoot().plot.groups.get(0);
        ArrayList<TrendlineController> trends = new ArrayList<TrendlineController>();
        // The trendlines are found among the group's children in order: North's three as declared,
        // then South's.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChild(i) instanceof TrendlineController) {
                trends.add((TrendlineController) group.getChild(i));
            }
        }
        assertEquals(4, trends.size());

        // a moving average of 2 points stands at the second of them; it has no equation
        assertArrayEquals(new double[] {2, 3}, trends.get(0).sampleX, 1e-9);
        assertArrayEquals(new double[] {15, 25}, trends.get(0).sampleY, 1e-9);
        assertEquals(0, trends.get(0).getChildCount());
        // a polynomial of order 2 through 10, 20, 30 is the straight y = 10x; only order 1 shows an equation
        assertEquals(20, trends.get(1).sampleY.length);
        assertEquals(10 * trends.get(1).sampleX[7], trends.get(1).sampleY[7], 1e-6);
        assertEquals(0, trends.get(1).getChildCount());
        // a line held at the intercept 5 (slope (140 - 5 * 6) / 14), from 0.5 before the first x to 1 after the last
        assertArrayEquals(new double[] {0.5, 4}, trends.get(2).sampleX, 1e-9);
        // The largest y is at x 4: 5 + 7.857 * 4 ≈ 36.43.
        assertEquals(5 + 110.0 / 14 * 4, trends.get(2).maxY, 1e-9);
        // The slope is written to four places and the intercept as "+ 5".
        assertTrue(r.texts().contains("y = 7.8571x + 5"));
        // an exponential trend of South, which has a 0, is not fitted and not drawn
        assertNull(trends.get(3).sampleX);
        assertNull(trends.get(3).outline);
    }
}
