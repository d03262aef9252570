/*
 * Exports one page through TfPdfDocument, with ShadowPdfDocument doing the native writing, then
 * renders it with the engine and checks sizes and pixels.
 */
package com.tf.thinkdroid.pdf.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import com.tf.thinkdroid.pdf.pdf.PdfEngineTest;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** P19: a page made through TfPdfDocument (Android's PDF API) is read again by the PDF engine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPdfDocument.class)
public class TfPdfDocumentTest {

	@Test
	public void writesAPdfThatTheEngineOpensAgain() throws Exception {
		// The context is set before the document is constructed.
		TfPdfDocument.setContext(RuntimeEnvironment.getApplication());
		TfPdfDocument doc = new TfPdfDocument();
		// US Letter in thousandths of an inch; the page's canvas is in points
		assertEquals(0, doc.setPageSize(8500, 11000));
		Canvas canvas = doc.beginPage();
		Paint paint = new Paint();
		paint.setColor(Color.BLUE);
		canvas.drawRect(72, 72, 300, 200, paint);
		paint.setColor(Color.BLACK);
		paint.setTextSize(24);
		TfPdfDocument.drawTextWithFallback(canvas, null, "Exported page", 72, 300, paint);
		doc.endPage();
		File out = new File("target/export-p19.pdf");
		doc.saveAsPdf(out.getPath());

		// The result holds width and height in entries 0 and 1, then pixels row by row, so pixel
		// (x, y) is at 2 + y * 612 + x.
		int[] page = PdfEngineTest.firstPageImage(out);
		// page size in points, then the pixels: the blue rectangle, white paper, dark text
		assertEquals(612, page[0]);
		assertEquals(792, page[1]);
		// (150, 130) lies inside the rectangle from (72, 72) to (300, 200), and (400, 130) lies
		// right of it.
		assertEquals(Color.BLUE, page[2 + 130 * 612 + 150]);
		assertEquals(Color.WHITE, page[2 + 130 * 612 + 400]);
		int dark = 0;
		// The text's baseline is at y 300 from x 72, so glyph ink fills rows 280 to 299. A pixel
		// with red below 128 counts as dark.
		for (int y = 280; y < 300; y++) {
			for (int x = 72; x < 200; x++) {
				dark += Color.red(page[2 + y * 612 + x]) < 128 ? 1 : 0;
			}
		}
		assertTrue("text pixels: " + dark, dark > 100);
	}
}
