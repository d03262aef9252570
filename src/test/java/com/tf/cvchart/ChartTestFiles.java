/*
 * Produces test workbooks as raw .xlsx bytes. makeXlsx uses POI to write one sheet of data with
 * three charts over it. withParts rewrites a single chart part of such bytes by literal text
 * replacement, so tests can add tags that POI does not write. The edits depend on the exact XML
 * text POI writes, and withParts fails loudly when a searched text is missing.
 */
package com.tf.cvchart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xddf.usermodel.chart.AxisPosition;
import org.apache.poi.xddf.usermodel.chart.BarDirection;
import org.apache.poi.xddf.usermodel.chart.ChartTypes;
import org.apache.poi.xddf.usermodel.chart.LegendPosition;
import org.apache.poi.xddf.usermodel.chart.XDDFBarChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFCategoryAxis;
import org.apache.poi.xddf.usermodel.chart.XDDFChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFDataSource;
import org.apache.poi.xddf.usermodel.chart.XDDFDataSourcesFactory;
import org.apache.poi.xddf.usermodel.chart.XDDFNumericalDataSource;
import org.apache.poi.xddf.usermodel.chart.XDDFPieChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFValueAxis;
import org.apache.poi.xssf.usermodel.XSSFChart;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Test helper: a .xlsx with a column, a line and a pie chart over a few cells, made with POI.
 */
public final class ChartTestFiles {

    /**
     * These are the category names in A2:A4, which tests compare directly against imported
     * category names.
     */
    public static final String[] MONTHS = {"Jan", "Feb", "Mar"};

    private ChartTestFiles() {
    }

    /** A workbook: months in A2:A4, two series of numbers in B and C, three charts over them. */
    public static byte[] makeXlsx() throws Exception {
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
            // These ranges cover rows 1 to 3 only and skip the header row, so each series has
            // three points.
            XDDFDataSource<String> cats = XDDFDataSourcesFactory.fromStringCellRange(sheet, new CellRangeAddress(1, 3, 0, 0));
            XDDFNumericalDataSource<Double> north = XDDFDataSourcesFactory.fromNumericCellRange(sheet, new CellRangeAddress(1, 3, 1, 1));
            XDDFNumericalDataSource<Double> south = XDDFDataSourcesFactory.fromNumericCellRange(sheet, new CellRangeAddress(1, 3, 2, 2));
            ChartTypes[] types = {ChartTypes.BAR, ChartTypes.LINE, ChartTypes.PIE};
            String[] titles = {"Sales", "Trend", "Share"};
            for (int i = 0; i < types.length; i++) {
                // Each chart spans columns 4 to 12 and rows i * 16 to i * 16 + 15. The charts
                // stack down the sheet without overlapping and stay to the right of the data in
                // columns A to C.
                XSSFClientAnchor anchor = drawing.createAnchor(0, 0, 0, 0, 4, i * 16, 12, i * 16 + 15);
                XSSFChart chart = drawing.createChart(anchor);
                chart.setTitleText(titles[i]);
                chart.setTitleOverlay(false);
                chart.getOrAddLegend().setPosition(i == 0 ? LegendPosition.RIGHT : LegendPosition.BOTTOM);
                XDDFChartData data;
                // A pie gets no axes, so null axes are passed, and each slice takes its own
                // colour.
                if (types[i] == ChartTypes.PIE) {
                    data = chart.createData(ChartTypes.PIE, null, null);
                    data.setVaryColors(true);
                } else {
                    XDDFCategoryAxis x = chart.createCategoryAxis(AxisPosition.BOTTOM);
                    XDDFValueAxis y = chart.createValueAxis(AxisPosition.LEFT);
                    data = chart.createData(types[i], x, y);
                }
                // North is the first series of every chart.
                XDDFChartData.Series s = data.addSeries(cats, north);
                s.setTitle("North", null);
                if (s instanceof XDDFPieChartData.Series) {
                    // the slices stand out by a tenth of the radius
                    ((XDDFPieChartData.Series) s).setExplosion(10L);
                }
                // Only the column and line charts get South, so the pie has a single series.
                if (types[i] != ChartTypes.PIE) {
                    data.addSeries(cats, south).setTitle("South", null);
                }
                if (data instanceof XDDFBarChartData) {
                    ((XDDFBarChartData) data).setBarDirection(BarDirection.COL);
                }
                // plot writes the configured data into the chart before the next chart is started.
                chart.plot(data);
            }
            // The workbook is written to memory inside the try block, before it is closed.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            wb.write(out);
            return out.toByteArray();
        }
    }

    /** The .xlsx with one chart part edited: each edit's first text, which must be there, becomes its second. */
    public static byte[] withParts(byte[] xlsx, String chartPart, String[][] edits) throws Exception {
        ByteArrayOutputStream made = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(xlsx)); ZipOutputStream out = new ZipOutputStream(made)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null;) {
                // Every entry is read whole and decoded as UTF-8, whether it is edited or not.
                String part = new String(in.readAllBytes(), "UTF-8");
                if (e.getName().equals(chartPart)) {
                    for (String[] edit : edits) {
                        if (!part.contains(edit[0])) {
                            throw new AssertionError(edit[0]);
                        }
                        part = part.replaceFirst(Pattern.quote(edit[0]), Matcher.quoteReplacement(edit[1]));
                    }
                }
                // A new ZipEntry with only the name is written, so the output stream computes
                // sizes for the rewritten content.
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(part.getBytes("UTF-8"));
            }
        }
        return made.toByteArray();
    }
}
