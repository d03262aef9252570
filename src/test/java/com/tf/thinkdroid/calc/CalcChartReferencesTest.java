/*
 * Checks a chart whose series hold only cell references. POI builds a workbook with a column chart
 * on the sheet "Chart" over ranges of the sheet "Data". The zip is then rewritten to strip every
 * cached point from the chart part and make the category axis cross at 15. CalcViewerActivity
 * opens the result, and the test checks that the values were read from the cells and that the bars
 * are drawn from the crossing.
 */
package com.tf.thinkdroid.calc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.tf.cvcalc.doc.CVHostControlShape;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvchart.doc.ChartContext;
import com.tf.cvchart.view.ChartView;
import com.tf.cvchart.view.RecordingRenderer;
import com.tf.cvchart.view.ctrl.ChartGroupController;
import com.tf.cvchart.view.ctrl.PlotController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xddf.usermodel.chart.AxisPosition;
import org.apache.poi.xddf.usermodel.chart.BarDirection;
import org.apache.poi.xddf.usermodel.chart.ChartTypes;
import org.apache.poi.xddf.usermodel.chart.XDDFBarChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFDataSourcesFactory;
import org.apache.poi.xssf.usermodel.XSSFChart;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The charts of an .xlsx whose series are only references to cells (no cached points), as the
 * viewer opens and draws them.
 */
@RunWith(RobolectricTestRunner.class)
public class CalcChartReferencesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A column chart on the sheet "Chart" over Data!A2:A4 (months), Data!B2:B4 (10, 20, 30), its
     * name in Data!B1, its category axis crossing at 15; the chart part keeps the references (c:f)
     * and no caches.
     */
    private File referencesOnlyXlsx() throws Exception {
        ByteArrayOutputStream made = new ByteArrayOutputStream();
        try (XSSFWorkbook wb = new XSSFWorkbook()) {
            XSSFSheet chartSheet = wb.createSheet("Chart");
            XSSFSheet data = wb.createSheet("Data");
            // B1 holds the series name the title refers to; rows 2 to 4 hold Jan, Feb, Mar in
            // column A and 10, 20, 30 in column B.
            data.createRow(0).createCell(1).setCellValue("North");
            String[] months = {"Jan", "Feb", "Mar"};
            for (int r = 0; r < 3; r++) {
                data.createRow(r + 1).createCell(0).setCellValue(months[r]);
                data.getRow(r + 1).createCell(1).setCellValue(10 * (r + 1));
            }
            XSSFDrawing drawing = chartSheet.createDrawingPatriarch();
            // The anchor spans columns 1 to 9 and rows 1 to 16 of the chart sheet.
            XSSFChart chart = drawing.createChart(drawing.createAnchor(0, 0, 0, 0, 1, 1, 9, 16));
            chart.getOrAddLegend();
            XDDFBarChartData bars = (XDDFBarChartData) chart.createData(ChartTypes.BAR,
                    chart.createCategoryAxis(AxisPosition.BOTTOM), chart.createValueAxis(AxisPosition.LEFT));
            bars.setBarDirection(BarDirection.COL);
            // The title is given both as text and as an absolute reference to Data!$B$1, so the
            // legend can name the series from its cell.
            bars.addSeries(XDDFDataSourcesFactory.fromStringCellRange(data, CellRangeAddress.valueOf("A2:A4")),
                    XDDFDataSourcesFactory.fromNumericCellRange(data, CellRangeAddress.valueOf("B2:B4")))
                    .setTitle("North", new CellReference("Data", 0, 1, true, true));
            chart.plot(bars);
            wb.write(made);
        }
        File file = folder.newFile("refs.xlsx");
        // POI's output goes to one file, and the edited copy the viewer opens goes to another.
        File whole = folder.newFile("made.xlsx");
        try (FileOutputStream out = new FileOutputStream(whole)) {
            made.writeTo(out);
        }
        // Every entry is copied through; only parts under xl/charts/ are changed.
        try (ZipFile zip = new ZipFile(whole); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (InputStream in = zip.getInputStream(e)) {
                    in.transferTo(bytes);
                }
                String part = bytes.toString("UTF-8");
                if (e.getName().startsWith("xl/charts/")) {
                    // The reluctant, dot-matches-newline pattern removes each string or number
                    // cache with everything inside it, leaving the c:f references.
                    part = part.replaceAll("(?s)<c:(str|num)Cache>.*?</c:(str|num)Cache>", "");
                    // The assertion proves the stripping worked, so the viewer can only get its
                    // points from the cells.
                    assertTrue(part.contains("<c:f>Data!$B$2:$B$4</c:f>") && !part.contains("Cache"));
                    // the category axis crosses the value axis at 15
                    part = part.replaceFirst("<c:crosses val=\"autoZero\"/>", "<c:crossesAt val=\"15\"/>");
                }
                // A new entry carries only the name, so its size and checksum are taken from the
                // edited bytes rather than the original.
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(part.getBytes("UTF-8"));
            }
        }
        return file;
    }

    private static CalcViewerActivity open(File file) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        CalcViewerActivity activity = Robolectric.buildActivity(CalcViewerActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 30000;
        while (!activity.allSheetsLoaded && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs work the loader posted after raising the loaded flag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the workbook was shown", activity.allSheetsLoaded);
        return activity;
    }

    /**
     * C22: the series takes its name, categories and values from the cells of another sheet, and
     * its bars stand on the file's axis crossing.
     */
    @Test
    public void chartOfCellReferencesDrawsItsBars() throws Exception {
        CalcViewerActivity activity = open(referencesOnlyXlsx());
        Sheet sheet = (Sheet) activity.getBook().getSheet(0);
        ChartContext chart = null;
        // The last host control shape in the drawing is taken as the chart; the sheet holds just
        // this one.
        for (int i = 0; i < sheet.getDrawing().getShapeCount(); i++) {
            if (sheet.getDrawing().getShape(i) instanceof CVHostControlShape) {
                chart = (ChartContext) ((CVHostControlShape) sheet.getDrawing().getShape(i)).getHostObject();
            }
        }
        assertNotNull(chart);
        assertArrayEquals(new Double[] {10.0, 20.0, 30.0}, chart.getValues(0));

        ChartView view = new ChartView(chart);
        RecordingRenderer r = new RecordingRenderer();
        view.layout(r, 0, 0, 400, 300);
        view.paint(r);
        PlotController plot = view.getRoot().plot;
        ChartGroupController group = plot.groups.get(0);
        // three bars grow from 15, the crossing: 10 down by 5, 20 and 30 up by 5 and 15; the
        // legend names the series by its cell
        double base = plot.valueToScreen(15), five = base - plot.valueToScreen(20);
        assertTrue(five > 0);
        // The bar for 10 hangs from the crossing: its top is at 15 and its height covers the 5
        // units down to 10.
        assertEquals(base, group.shapes[0][0].getBounds2D().getMinY(), 0.5);
        assertEquals(five, group.shapes[0][0].getBounds2D().getHeight(), 1);
        // The bar for 30 stands on the crossing: its bottom is at 15 and its height is 15 units,
        // three times five.
        assertEquals(base, group.shapes[0][2].getBounds2D().getMaxY(), 0.5);
        assertEquals(3 * five, group.shapes[0][2].getBounds2D().getHeight(), 1);
        assertTrue(r.texts().containsAll(Arrays.asList("North", "Jan", "Mar")));
    }
}
