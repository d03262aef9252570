/*
 * Loads a column chart from a generated .xlsx whose chart XML is patched to add data labels, lays
 * it out at 480 by 320, paints it into a RecordingRenderer, and compares each label's recorded
 * bounds with the bar it belongs to. Bars come from the group controller's shapes, indexed by
 * series and then point, and labels are found by their drawn text. Positions are checked within a
 * few pixels, since the measured text sizes are those of the recording renderer.
 */
package com.tf.cvchart.view.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seltatec.io.RoBinary;
import com.tf.cvcalc.filter.xlsx.reader.DrawingMLChartImporter2;
import com.tf.cvchart.ChartTestFiles;
import com.tf.cvchart.view.ChartView;
import com.tf.cvchart.view.RecordingRenderer;
import com.tf.io.TfIoFile;
import com.tf.spreadsheet.doc.Workbook;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import org.junit.Test;

/**
 * The data labels of the test .xlsx's column chart (North 10, 20, 30; South 5, 15, 25 made -5,
 * 15, 25): where each position puts them, and what they say.
 */
public class ChartGroupControllerTest {

    /**
     * Returns the bounds of the first drawn text equal to the given one, so each label looked up
     * must be unique among the drawn texts; a missing label fails with its text in the message.
     */
    private static Rectangle label(RecordingRenderer r, String text) {
        for (RecordingRenderer.Op op : r.ops) {
            if (text.equals(op.text)) {
                return op.bounds;
            }
        }
        throw new AssertionError(text + " not drawn");
    }

    @Test
    public void dataLabelsStandAtTheirPositionsAndSayTheirParts() throws Exception {
        // Each pair is a piece of the chart XML and what replaces it; the last pair turns South's
        // first value from 5 into -5.
        byte[] xlsx = ChartTestFiles.withParts(ChartTestFiles.makeXlsx(), "xl/charts/chart1.xml", new String[][] {
            // North: series name, category and value, at the default (outside end)
            {"<c:cat>", "<c:dLbls><c:showVal val=\"1\"/><c:showCatName val=\"1\"/><c:showSerName val=\"1\"/></c:dLbls><c:cat>"},
            // South: values inside the base, one at its centre; its first value negative
            {"<c:v>South</c:v></c:tx>", "<c:v>South</c:v></c:tx><c:dLbls><c:dLbl><c:idx val=\"2\"/><c:dLblPos val=\"ctr\"/>"
                    + "<c:showVal val=\"1\"/></c:dLbl><c:dLblPos val=\"inBase\"/><c:showVal val=\"1\"/></c:dLbls>"},
            {"<c:v>5.0</c:v>", "<c:v>-5.0</c:v>"},
        });
        Workbook book = new Workbook();
        DrawingMLChartImporter2 importer = new DrawingMLChartImporter2(book, TfIoFile.fromBinary(RoBinary.create(xlsx)),
                "xl/charts/chart1.xml", book.addSheet("Data"), null);
        assertTrue(importer.doImport());
        ChartView view = new ChartView(importer.getChart());
        RecordingRenderer r = new RecordingRenderer();
        // The layout has to run before paint, because paint draws the shapes and labels that
        // layout placed.
        view.layout(r, 0, 0, 480, 320);
        view.paint(r);
        ChartGroupController group = view.getRoot().plot.groups.get(0);

        Rectangle2D north = group.shapes[0][1].getBounds2D();
        // The three parts of North's label are joined by ", " in the order series, category,
        // value.
        Rectangle outside = label(r, "North, Feb, 20");
        assertEquals(north.getCenterX(), outside.getCenterX(), 2);
        // Outside end: the label's bottom sits on the bar's top, within 3 pixels.
        assertEquals(north.getMinY(), outside.getMaxY(), 3);
        // inside the base: above the axis for a positive bar, below it for a negative one
        Rectangle2D south = group.shapes[1][1].getBounds2D();
        // For the positive bar the label's bottom sits on the axis, which is the bar's bottom.
        assertEquals(south.getMaxY(), label(r, "15").getMaxY(), 3);
        Rectangle2D negative = group.shapes[1][0].getBounds2D();
        // For the negative bar the axis is the bar's top, and the label hangs below it.
        assertEquals(negative.getMinY(), label(r, "-5").getMinY(), 3);
        Rectangle2D centred = group.shapes[1][2].getBounds2D();
        // The per-point setting for index 2 overrides the series' inBase, centring that label on
        // its bar.
        assertEquals(centred.getCenterY(), label(r, "25").getCenterY(), 3);
    }
}
