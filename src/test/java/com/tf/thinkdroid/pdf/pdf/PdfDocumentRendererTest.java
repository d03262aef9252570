/*
 * Builds one-page PDFs by hand or opens sample.pdf, drives PdfDocumentRenderer through open, page
 * requests and close, and checks text order, search, rendered pixels, display colours and a
 * rotated page's size. Page bitmaps and page text come from a render thread, so each test requests
 * a page and polls getPageText or getCachedBitmap every 50 ms for up to 20 s before asserting.
 * Every renderer is closed in a finally block so its thread stops even when an assertion fails.
 */
package com.tf.thinkdroid.pdf.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import com.tf.thinkdroid.pdf.blocker.TextSelection;
import com.tf.thinkdroid.pdf.render.DisplayColors;
import com.tf.thinkdroid.pdf.render.PageAnnotation;
import com.tf.thinkdroid.pdf.render.PageSize;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The facade: its display list replayed with clips and display colours, its text layout (reading order, search), a rotated page's size. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfDocumentRendererTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A one-page PDF (612 x 792, rotated by rotate) showing each run of text at its x y in Helvetica 12. */
	private File pdf(int rotate, Object... runs) throws Exception {
		// Each run is a triple of text, x and y, so runs must hold a multiple of three values.
		// Each triple sets an absolute text matrix, so no run's position depends on the run before
		// it.
		StringBuilder content = new StringBuilder("BT /F1 12 Tf ");
		for (int i = 0; i < runs.length; i += 3) {
			content.append("1 0 0 1 ").append(runs[i + 1]).append(' ').append(runs[i + 2]).append(" Tm (").append(runs[i]).append(") Tj ");
		}
		content.append("ET");
		// Objects are numbered by index plus one, which the references inside them rely on: 1
		// catalog, 2 pages, 3 page, 4 content stream, 5 font.
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Rotate " + rotate
						+ " /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder out = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<Integer>();
		// Each offset is taken before its object is appended, so it is the byte position of its
		// obj line. The text is single-byte ISO-8859-1, so string length equals byte count.
		for (int i = 0; i < objects.length; i++) {
			offsets.add(out.length());
			out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = out.length();
		// Every entry is 20 bytes: a ten-digit offset, a five-digit generation, n, then space and
		// newline. Entry 0 is the free head, so the table lists objects.length + 1 entries.
		out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			out.append(String.format("%010d 00000 n \n", offset));
		}
		// startxref must give the offset where the xref section begins, which was recorded before
		// that section was appended.
		out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		File file = folder.newFile();
		try (FileOutputStream o = new FileOutputStream(file)) {
			o.write(out.toString().getBytes(StandardCharsets.ISO_8859_1));
		}
		return file;
	}

	/**
	 * The runs come lower line first and right run before left, so the expected text proves
	 * sorting. In y-up page space y 700 is above y 600, and x 72 comes before x 150 and x 200.
	 */
	@Test
	public void readsLinesTopDownAndRunsLeftToRightAndFindsTextInThem() throws Exception {
		// drawn out of order: the lower line first, and its right run before its left one
		File file = pdf(0, "lazy dog", 200, 600, "The quick", 72, 700, "jumps over", 72, 600, "brown fox", 150, 700);
		PdfDocumentRenderer renderer = new PdfDocumentRenderer(8000000, 1, 500000, 0, true, new PageAnnotation());
		renderer.open(file.getPath(), null, null);
		try {
			assertEquals("The quick brown fox\njumps over lazy dog", renderer.loadPageText(1, null));
			renderer.requestPage(1, 72, 72, 612, 792, 100, 100, true, true);
			long end = System.currentTimeMillis() + 20000;
			// findText reads the text the render thread stores for the page, so the loop waits for
			// it. On timeout it carries on and the search assertions fail.
			while (renderer.getPageText(1) == null && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			// The query is in capitals yet still matches, and the returned text keeps the page's
			// own casing.
			Vector found = renderer.findText("OVER LAZY", false, false, false, 1);
			assertEquals(1, found.size());
			TextSelection match = (TextSelection) found.get(0);
			assertEquals("over lazy", match.text);
			// one box on the lower line, from "over" (x 72 + width of "jumps ") to "lazy" (x 200 on)
			assertEquals(1, match.rects.size());
			// At one pixel a point, baseline y 600 in y-up page space lands at 792 - 600 = 192
			// from the top.
			assertEquals(792 - 600, match.rects.get(0).bottom, 4);
		} finally {
			renderer.close();
		}
	}

	/** The page bitmap the render thread keeps for the page (null if none comes within 20 s). */
	private static Bitmap renderedPage(PdfDocumentRenderer renderer, int page) throws Exception {
		renderer.requestPage(page, 72, 72, 612, 792, 100, 100, true, false);
		long end = System.currentTimeMillis() + 20000;
		Bitmap bitmap;
		// Returns null on timeout, which makes the caller's getPixel throw.
		while ((bitmap = renderer.getCachedBitmap(page)) == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		return bitmap;
	}

	/**
	 * At one pixel a point, a page-space point (x, y) lands at bitmap pixel (x, 792 - y).
	 */
	@Test
	public void replaysAClippedShadingAndShowsItInTheDisplayColours() throws Exception {
		// a bitmap budget of one byte in four for each pixel of a 612 x 792 page: one pixel a point
		PdfDocumentRenderer renderer = new PdfDocumentRenderer(8000000, 1, 612 * 792 * 4, 0, true, new PageAnnotation());
		renderer.open(PdfEngineTest.sample().getPath(), null, null);
		try {
			// sample.pdf page 2: "100 100 200 100 re W n /Sh0 sh", red at x 100 to blue at x 300
			Bitmap page = renderedPage(renderer, 2);
			// Pixel (102, 642) is page point (102, 150), inside the clip x 100..300, y 100..200,
			// near its red end. Pixel (50, 642) lies left of the clip, and (200, 560) lies above
			// it at page y 232.
			int left = page.getPixel(102, 642);
			assertTrue(Integer.toHexString(left), Color.red(left) > 230 && Color.blue(left) < 30);
			assertEquals(Color.WHITE, page.getPixel(50, 642));
			assertEquals(Color.WHITE, page.getPixel(200, 560));

			DisplayColors negative = new DisplayColors(Color.rgb(25, 24, 22), Color.rgb(184, 179, 162));
			renderer.setDisplayColors(negative);
			long end = System.currentTimeMillis() + 20000;
			Bitmap shown = null;
			// Changing colours re-renders in the background. The loop waits until the paper pixel
			// is no longer white, and treats a null first read as not ready.
			while (System.currentTimeMillis() < end && (shown == null || shown.getPixel(50, 642) == Color.WHITE)) {
				Thread.sleep(50);
				shown = renderer.getCachedBitmap(2);
			}
			// the paper in the background colour, the red end of the shading mapped channel by channel
			assertEquals(Color.rgb(25, 24, 22), shown.getPixel(50, 642));
			// Each channel maps white to the background and black to the foreground, so pure red
			// (255, 0, 0) becomes red 25 and blue 162. The tolerance covers x 102 lying just past
			// the pure red end.
			int mapped = shown.getPixel(102, 642);
			assertTrue(Integer.toHexString(mapped), Math.abs(Color.red(mapped) - 25) < 12 && Math.abs(Color.blue(mapped) - 162) < 12);
		} finally {
			renderer.close();
		}
	}

	/**
	 * A 612 x 792 page at 144 dpi is 1224 x 1584 pixels, and /Rotate 90 swaps these to 1584 wide
	 * by 1224 high.
	 */
	@Test
	public void aQuarterTurnSwapsThePageSides() throws Exception {
		PdfDocumentRenderer renderer = new PdfDocumentRenderer(8000000, 1, 500000, 0, true, new PageAnnotation());
		renderer.open(pdf(90, "x", 72, 700).getPath(), null, null);
		try {
			PageSize size = renderer.getPageSize(1, 144, 144);
			assertEquals(1584, size.width);
			assertEquals(1224, size.height);
		} finally {
			renderer.close();
		}
	}
}
