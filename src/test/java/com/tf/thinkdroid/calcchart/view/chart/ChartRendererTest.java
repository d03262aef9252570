/*
 * Imports each of three chart parts from the XLSX built by ChartTestFiles.makeXlsx into a fresh
 * workbook's sheet. Each chart is rendered with ChartRenderer onto a 480×320 ARGB bitmap under
 * native graphics. A chart passes when its top-left corner is opaque white and at least one
 * sampled pixel is coloured. Each bitmap is also written out as a PNG for inspection.
 */
package com.tf.thinkdroid.calcchart.view.chart;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.seltatec.io.RoBinary;
import com.tf.cvcalc.filter.xlsx.reader.DrawingMLChartImporter2;
import com.tf.cvchart.ChartTestFiles;
import com.tf.cvchart.doc.ChartContext;
import com.tf.io.TfIoFile;
import com.tf.spreadsheet.doc.Sheet;
import com.tf.spreadsheet.doc.Workbook;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Draws the charts of a .xlsx on an Android canvas, as the sheet and the image export do.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartRendererTest {

    @Test
    public void chartsOfAnXlsxAreDrawnOnACanvas() throws Exception {
        TfIoFile file = TfIoFile.fromBinary(RoBinary.create(ChartTestFiles.makeXlsx()));
        Workbook book = new Workbook();
        Sheet sheet = book.addSheet("Data");
        for (int i = 1; i <= 3; i++) {
            DrawingMLChartImporter2 importer = new DrawingMLChartImporter2(book, file, "xl/charts/chart" + i + ".xml", sheet, null);
            assertTrue(importer.doImport());
            ChartContext chart = importer.getChart();

            Bitmap bitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
            // Each chart gets its own renderer, which is prepared and then drawn over the whole
            // bitmap from (0, 0).
            ChartRenderer renderer = new ChartRenderer(chart, null, sheet);
            renderer.prepare();
            renderer.draw(new Canvas(bitmap), 0, 0, 480, 320);

            // the chart area is white, the series are drawn in colour
            assertTrue(bitmap.getPixel(2, 2) == 0xFFFFFFFF);
            int coloured = 0;
            // Samples every fourth pixel in both directions, 120 × 80 = 9600 points. A pixel
            // counts when its largest and smallest channels differ by more than 40, so white,
            // black and greys never count: 0xFF3366CC gives 0xCC − 0x33 = 153 and counts, while
            // 0xFF808080 gives 0.
            for (int y = 0; y < 320; y += 4) {
                for (int x = 0; x < 480; x += 4) {
                    int p = bitmap.getPixel(x, y);
                    int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
                    if (Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 40) {
                        coloured++;
                    }
                }
            }
            assertNotEquals(0, coloured);
            // The folder is the chart.png.dir property, or a charts folder under java.io.tmpdir;
            // files of the same name are overwritten on each run.
            File out = new File(System.getProperty("chart.png.dir", System.getProperty("java.io.tmpdir") + "/charts"), "chart" + i + ".png");
            out.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
        }
    }
}
