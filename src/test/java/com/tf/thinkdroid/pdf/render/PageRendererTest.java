/*
 * Lays out a PdfDocumentRenderer's pages in a PageRenderer for a 700 x 600 view. It checks page
 * rectangles, hit testing, document size and paging, then draws page 1 once the render thread has
 * cached it. Drawing takes a fixed order: render asks for the page, the test waits on
 * getCachedBitmap, and draw composes the cached page into the view's bitmap.
 */
package com.tf.thinkdroid.pdf.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import com.tf.thinkdroid.pdf.pdf.PdfDocumentRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The view's page layout and drawing over the document facade. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageRendererTest {

	@Test
	public void laysPagesDownAndDrawsTheShownPageFromTheRenderThread() throws Exception {
		PdfDocumentRenderer document = new PdfDocumentRenderer(8000000, 2, 612 * 792 * 4, 0, true, new PageAnnotation());
		document.open("src/test/resources/pdf/sample.pdf", null, null);
		try {
			// 72 dpi at 100 %: one pixel a point; a 700 x 600 view, no scroll bars
			PageRenderer renderer = new PageRenderer(null, document, 700, 600, 72, 0, 0, PageRenderer.LAYOUT_VERTICAL, 0, Color.GRAY, null, 0);
			IntRect first = renderer.getPageRect(1, false);
			IntRect second = renderer.getPageRect(2, false);
			assertEquals(612, first.width);
			// Pages are centred across the view: (700 - 612) / 2 = 44.
			assertEquals((700 - 612) / 2, first.x);
			assertEquals(first.y + 792 + renderer.pageGapY, second.y);
			// A point on page 2's top edge already belongs to page 2.
			assertEquals(2, renderer.getPageAt(new PdfPoint(0, second.y)));
			// The document height ends with one more gap after the last page.
			assertEquals(second.y + 792 + renderer.pageGapY, renderer.getDocumentSize().y);

			renderer.render(null, new PdfPoint(0, 0), "loading", true, false);
			long end = System.currentTimeMillis() + 20000;
			while (document.getCachedBitmap(1) == null && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			renderer.draw(null, new PdfPoint(0, 0), "loading", true, false);
			// page 1's blue rectangle (72,600 200x100, y up) at the page's place; the background beside it
			int blue = renderer.bitmap.getPixel(first.x + 150, first.y + 140);
			assertTrue(Integer.toHexString(blue), Color.blue(blue) > 200 && Color.red(blue) < 60);
			// first.x / 2 = 22 lies in the margin left of the page, filled with the background
			// colour.
			assertEquals(Color.GRAY, renderer.bitmap.getPixel(first.x / 2, 300));
			// After drawing with the page bitmap cached, loadState is 0.
			assertEquals(0, renderer.loadState);
		} finally {
			document.close();
		}
	}

	/** Paging on from page 2's offset reaches page 3 (three blank pages). */
	@Test
	public void nextPageOffsetGoesOnFromThe2ndPage() throws Exception {
		PdfDocumentRenderer document = new PdfDocumentRenderer(8000000, 2, 612 * 792 * 4, 0, true, new PageAnnotation());
		document.open("src/test/resources/pdf/three-pages.pdf", null, null);
		try {
			PageRenderer renderer = new PageRenderer(null, document, 700, 600, 72, 0, 0, PageRenderer.LAYOUT_VERTICAL, 0, Color.GRAY, null, 0);
			// Each step goes on from the offset it is given, so two steps from the first page's
			// offset land on page 3's top.
			PdfPoint second = renderer.getNextPageOffset(renderer.getFirstPageOffset());
			PdfPoint third = renderer.getNextPageOffset(second);
			assertEquals(renderer.getPageRect(3, true).y, third.y);
		} finally {
			document.close();
		}
	}
}
