/*
 * Builds a small table in memory with Apache POI, reads it back through XmlShowFilter and paints
 * the slide through SlideOverlay into a bitmap, then checks both the parsed model and sampled
 * pixels. read makes the .pptx and returns its only slide, and draw paints the whole 10in by 7.5in
 * slide at ActivityReleaser.dpi pixels per inch. The tests turn inch positions into pixels with
 * that same factor, so each sample lands a known distance inside a cell or on a border. tint and
 * assertNear build the expected band colours and compare them with room for rounding in the blend.
 */
package com.tf.show.doc.table.style.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.tf.show.doc.ShowDoc;
import com.tf.show.doc.Slide;
import com.tf.show.doc.table.ShowTableShape;
import com.tf.show.doc.table.style.template.medium.TableStyle_Medium2;
import com.tf.show.filter.xml.im.XmlShowFilter;
import com.tf.thinkdroid.common.app.ActivityReleaser;
import com.tf.thinkdroid.show.graphics.SlideOverlay;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTable;
import org.apache.poi.xslf.usermodel.XSLFTableRow;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Robolectric's native graphics mode makes Bitmap and Canvas really render, so getPixel returns
 * the colours SlideOverlay painted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class DefaultTableStyleTest {

    /**
     * A POI-made .pptx with a table of four rows and two columns at (1in, 1in), each cell 2in by
     * 0.5in, in the given style; merged, row 1's two cells are one, and so are rows 2 and 3 of column 0.
     */
    private static Slide read(String styleId, boolean merged) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (XMLSlideShow show = new XMLSlideShow()) {
            XSLFSlide slide = show.createSlide();
            XSLFTable table = slide.createTable();
            for (int r = 0; r < 4; r++) {
                XSLFTableRow row = table.addRow();
                // Sizes are in points, 72 to the inch: 36 makes each row half an inch, so rows 0
                // to 3 sit at 1..1.5, 1.5..2, 2..2.5 and 2.5..3 inches, which every pixel check
                // below relies on.
                row.setHeight(36);
                for (int c = 0; c < 2; c++) {
                    row.addCell().setText(r == 0 ? "Head " + c : "R" + r + "C" + c);
                }
            }
            table.setColumnWidth(0, 144);
            table.setColumnWidth(1, 144);
            table.setAnchor(new Rectangle2D.Double(72, 72, 288, 144));
            // Turning on the first-row and banded-row flags is what lets the style's header and
            // band parts apply; the colours checked in both tests depend on these two flags.
            table.getCTTable().getTblPr().setFirstRow(true);
            table.getCTTable().getTblPr().setBandRow(true);
            table.getCTTable().getTblPr().setTableStyleId(styleId);
            if (merged) {
                // POI's arguments are first row, last row, first column, last column.
                table.mergeCells(1, 1, 0, 1);
                table.mergeCells(2, 3, 0, 0);
            }
            show.write(out);
        }
        // The written bytes go through the app's own reader into a fresh ShowDoc, so the tests
        // cover parsing as well as drawing.
        return XmlShowFilter.read(new ByteArrayInputStream(out.toByteArray()), new ShowDoc()).getSlide(0);
    }

    private static Bitmap draw(Slide slide) {
        float px = ActivityReleaser.dpi;
        // At, say, 160 dpi this is 1600 by 1200 pixels, the whole slide, so pixel (x*dpi, y*dpi)
        // is x by y inches from the slide's top left corner.
        Bitmap b = Bitmap.createBitmap(Math.round(10 * px), Math.round(7.5f * px), Bitmap.Config.ARGB_8888);
        // draw must report success; a false return fails the test before any pixel is sampled.
        assertTrue(new SlideOverlay(RuntimeEnvironment.getApplication()).draw(new Canvas(b), slide, false));
        return b;
    }

    /** S20: a table in Medium Style 2 - Accent 1 is drawn with the accent header and its banded rows. */
    @Test
    public void tableIsDrawnInItsBuiltInStyle() throws Exception {
        Slide slide = read("{5C22544A-7EE6-4342-B048-85BDC9FD1C3A}", false);
        ShowTableShape table = (ShowTableShape) slide.getShapeList().getShapeAt(0);
        assertEquals(4, table.getTableRowList().size());
        assertTrue(table.getTableProperties().tableStyle instanceof TableStyle_Medium2);

        // x = 2.9in lies in column 0 (1in..3in), a tenth of an inch left of the column border at
        // 3in, and each sampled y sits 0.05in above the bottom of its row.
        Bitmap b = draw(slide);
        float px = ActivityReleaser.dpi;
        // The expected accent is the theme's accent1 resolved in the table's context, so no colour
        // is written into the test.
        int accent = new com.tf.drawing.MSOColor(com.tf.drawing.ColorSchemeKey.accent1).toColor(table).getRGB();
        // the header row (1in..1.5in) in the accent, a point right of its text
        assertEquals(accent, b.getPixel(Math.round(2.9f * px), Math.round(1.45f * px)));
        // the first band (1.5in..2in) the accent at 40%, the second (2in..2.5in) the table's 20%
        assertNear(tint(accent, 0.4f), b.getPixel(Math.round(2.9f * px), Math.round(1.95f * px)));
        // With the flags set, the bands alternate from row 1: row 1 (1.5..2in) takes the 40% tint
        // and row 2 (2..2.5in) the 20% one. The white check that follows samples x = 3in, the
        // border between the columns, inside row 2.
        assertNear(tint(accent, 0.2f), b.getPixel(Math.round(2.9f * px), Math.round(2.45f * px)));
        // white lines between the cells (the style's lt1 inside borders), outside the table white too
        assertEquals(0xFFFFFFFF, b.getPixel(Math.round(3f * px), Math.round(2.2f * px)));
    }

    /** Merged cells (gridSpan/hMerge, rowSpan/vMerge) are read and drawn as one cell, in their first cell's part of the style. */
    @Test
    public void mergedCellsAreDrawnAsOne() throws Exception {
        // The same table, now with both merges, so the samples below can be set against the
        // unmerged layout of the first test.
        Slide slide = read("{5C22544A-7EE6-4342-B048-85BDC9FD1C3A}", true);
        ShowTableShape table = (ShowTableShape) slide.getShapeList().getShapeAt(0);
        // A merge is read into the model as a span on its first cell plus a merged flag on each
        // covered cell; here the covered cells are row 1 column 1 and row 3 column 0.
        assertEquals(2, table.getTableRowList().get(1).getTableCellList().get(0).gridSpan);
        assertTrue(table.getTableRowList().get(1).getTableCellList().get(1).hMerge);
        assertEquals(2, table.getTableRowList().get(2).getTableCellList().get(0).rowSpan);
        assertTrue(table.getTableRowList().get(3).getTableCellList().get(0).vMerge);

        Bitmap b = draw(slide);
        float px = ActivityReleaser.dpi;
        int accent = new com.tf.drawing.MSOColor(com.tf.drawing.ColorSchemeKey.accent1).toColor(table).getRGB();
        // no line between row 1's columns: its band (40%) goes on at 3in
        assertNear(tint(accent, 0.4f), b.getPixel(Math.round(3f * px), Math.round(1.75f * px)));
        // column 0 of rows 2 and 3 one cell in row 2's band (20%), with no line at 2.5in
        assertNear(tint(accent, 0.2f), b.getPixel(Math.round(2.5f * px), Math.round(2.5f * px)));
        // (2.5in, 2.5in) lies on the border between rows 2 and 3 and (2.5in, 2.9in) inside row 3,
        // yet both show row 2's 20% tint, so the merged cell is painted in its first row's band
        // with no line across it.
        assertNear(tint(accent, 0.2f), b.getPixel(Math.round(2.5f * px), Math.round(2.9f * px)));
        // row 3's own cell in column 1 keeps its band (40%)
        assertNear(tint(accent, 0.4f), b.getPixel(Math.round(3.9f * px), Math.round(2.9f * px)));
    }

    /**
     * Compares all four bytes, alpha included, one channel at a time; each may differ by at most
     * 3, and a failure reports the actual colour in hex.
     */
    private static void assertNear(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            assertTrue(Integer.toHexString(actual), Math.abs(((expected >> shift) & 0xFF) - ((actual >> shift) & 0xFF)) <= 3);
        }
    }

    /**
     * Blends each channel with white as c*t + 255*(1 - t): a channel of 0x44 (68) at t = 0.4 gives
     * 27.2 + 153 = 180.2, rounded to 180. The result is always fully opaque.
     */
    private static int tint(int argb, float tint) {
        int r = Math.round(((argb >> 16) & 0xFF) * tint + 255 * (1 - tint));
        int g = Math.round(((argb >> 8) & 0xFF) * tint + 255 * (1 - tint));
        int b = Math.round((argb & 0xFF) * tint + 255 * (1 - tint));
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
