package com.tf.cvcalc.filter.xlsx.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seltatec.io.RoBinary;
import com.tf.cvchart.doc.ChartContext;
import com.tf.cvchart.doc.ChartGroup;
import com.tf.cvchart.doc.Legend;
import com.tf.cvchart.view.ChartView;
import com.tf.cvchart.view.RecordingRenderer;
import com.tf.cvchart.view.ctrl.data.ChartData;
import com.tf.io.TfIoFile;
import com.tf.spreadsheet.doc.Sheet;
import com.tf.spreadsheet.doc.Workbook;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.apache.poi.xddf.usermodel.chart.AxisPosition;
import org.apache.poi.xddf.usermodel.chart.BarDirection;
import org.apache.poi.xddf.usermodel.chart.ChartTypes;
import org.apache.poi.xddf.usermodel.chart.LegendPosition;
import org.apache.poi.xddf.usermodel.chart.XDDFCategoryAxis;
import org.apache.poi.xddf.usermodel.chart.XDDFChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFDataSource;
import org.apache.poi.xddf.usermodel.chart.XDDFDataSourcesFactory;
import org.apache.poi.xddf.usermodel.chart.XDDFNumericalDataSource;
import org.apache.poi.xddf.usermodel.chart.XDDFValueAxis;
import org.apache.poi.xddf.usermodel.chart.XDDFBarChartData;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFChart;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

/**
 * Reads the chart parts of a .xlsx made with a column, a line and a pie chart over a few cells,
 * and shows them.
 */
public class DrawingMLChartImporter2Test {

    private static final String[] MONTHS = {"Jan", "Feb", "Mar"};

    /** A workbook: months in A2:A4, two series of numbers in B and C, three charts over them. */
    static byte[] makeXlsx() throws Exception {
        try (XSSFWorkbook wb = new XSSFWorkbook()) {
            XSSFSheet sheet = wb.createSheet("Data");
            XSSFRow head = sheet.createRow(0);
            head.createCell(1).setCellValue("North");
            head.createCell(2).setCellValue("South");
            for (int r = 0; r < 3; r++) {
                XSSFRow row = sheet.createRow(r + 1);
                row.createCell(0).setCellValue(MONTHS[r]);
                row.createCell(1).setCellValue(10 * (r + 1));
                row.createCell(2).setCellValue(5 + 10 * r);
            }
            XSSFDrawing drawing = sheet.createDrawingPatriarch();
            XDDFDataSource<String> cats = XDDFDataSourcesFactory.fromStringCellRange(sheet, new CellRangeAddress(1, 3, 0, 0));
            XDDFNumericalDataSource<Double> north = XDDFDataSourcesFactory.fromNumericCellRange(sheet, new CellRangeAddress(1, 3, 1, 1));
            XDDFNumericalDataSource<Double> south = XDDFDataSourcesFactory.fromNumericCellRange(sheet, new CellRangeAddress(1, 3, 2, 2));
            ChartTypes[] types = {ChartTypes.BAR, ChartTypes.LINE, ChartTypes.PIE};
            String[] titles = {"Sales", "Trend", "Share"};
            for (int i = 0; i < types.length; i++) {
                XSSFClientAnchor anchor = drawing.createAnchor(0, 0, 0, 0, 4, i * 16, 12, i * 16 + 15);
                XSSFChart chart = drawing.createChart(anchor);
                chart.setTitleText(titles[i]);
                chart.setTitleOverlay(false);
                chart.getOrAddLegend().setPosition(i == 0 ? LegendPosition.RIGHT : LegendPosition.BOTTOM);
                XDDFChartData data;
                if (types[i] == ChartTypes.PIE) {
                    data = chart.createData(ChartTypes.PIE, null, null);
                    data.setVaryColors(true);
                } else {
                    XDDFCategoryAxis x = chart.createCategoryAxis(AxisPosition.BOTTOM);
                    XDDFValueAxis y = chart.createValueAxis(AxisPosition.LEFT);
                    data = chart.createData(types[i], x, y);
                }
                XDDFChartData.Series s = data.addSeries(cats, north);
                s.setTitle("North", null);
                if (types[i] != ChartTypes.PIE) {
                    data.addSeries(cats, south).setTitle("South", null);
                }
                if (data instanceof XDDFBarChartData) {
                    ((XDDFBarChartData) data).setBarDirection(BarDirection.COL);
                }
                chart.plot(data);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            wb.write(out);
            return out.toByteArray();
        }
    }

    private static ChartContext read(TfIoFile file, String part) throws Exception {
        Workbook book = new Workbook();
        Sheet sheet = book.addSheet("Data");
        DrawingMLChartImporter2 importer = new DrawingMLChartImporter2(book, file, part, sheet, null);
        assertTrue(importer.doImport());
        return importer.getChart();
    }

    private static RecordingRenderer show(ChartContext cx) {
        ChartView view = new ChartView(cx);
        RecordingRenderer r = new RecordingRenderer();
        view.layout(r, 0, 0, 480, 320);
        view.paint(r);
        return r;
    }

    @Test
    public void columnLineAndPieChartsOfAnXlsxAreReadAndShown() throws Exception {
        TfIoFile file = TfIoFile.fromBinary(RoBinary.create(makeXlsx()));

        ChartContext column = read(file, "xl/charts/chart1.xml");
        ChartGroup bars = column.getPlotArea(0).getChartGroup(0);
        assertTrue(bars.isBar() && !bars.isHorizontal());
        assertEquals(2, column.getSeriesCount());
        ChartData data = new ChartData(column, bars);
        assertArrayEquals(new Double[] {5.0, 15.0, 25.0}, data.getValues(ChartData.VALUES, 1, false));
        assertArrayEquals(MONTHS, data.getCategoryNames());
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
        // a pie's legend names its points
        assertTrue(show(pie).texts().containsAll(Arrays.asList("Share", "Jan", "Feb", "Mar")));
    }
}
