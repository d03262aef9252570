package com.tf.thinkdroid.pdf.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A page of sample.pdf drawn onto a Bitmap by the content stream interpreter. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageRenderTest {

	@Test
	public void drawsThePagesPathsAndTextOntoABitmap() throws Exception {
		RandomAccessFile raf = new RandomAccessFile(PdfEngineTest.sample(), "r");
		try {
			XRefTable xref = new XRefTable(new RandomAccessStream(raf, 0, false, (int) raf.length(), null), null);
			Catalog catalog = new Catalog(xref);
			PdfObject page = catalog.getPage(1);
			page.ensureLoaded();
			assertEquals(61200, page.pageInfo.box.right);
			// 72 dpi: one pixel a point, 612 x 792
			Bitmap bitmap = Bitmap.createBitmap(612, 792, Bitmap.Config.ARGB_8888);
			ContentStreamInterpreter interp = new ContentStreamInterpreter(xref, new RenderTarget(bitmap),
					page.generation, page.pageInfo.pageResources, 72, 72, page.pageInfo.box, null, page.getRotation());
			interp.processPage(page.contents, false);
			interp.output.finish();
			new File("target-pdf").mkdirs();
			FileOutputStream out = new FileOutputStream("target-pdf/page1.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// "72 600 200 100 re f" in blue: y 600..700 from the bottom is 92..192 from the top
			assertEquals(Color.BLUE, bitmap.getPixel(150, 140));
			assertEquals(Color.WHITE, bitmap.getPixel(50, 140));
			// the red line from (72,400) to (300,450), 4 wide
			assertEquals(Color.RED, bitmap.getPixel(186, 792 - 425));
			// "Hello PDF" at (72,700), 24 points: dark pixels above the baseline at y 92
			int dark = 0;
			for (int x = 72; x < 200; x++) {
				for (int y = 70; y < 92; y++) {
					if (Color.red(bitmap.getPixel(x, y)) < 128) {
						dark++;
					}
				}
			}
			assertTrue("text pixels: " + dark, dark > 100);
		} finally {
			raf.close();
		}
	}

	@Test
	public void paintsAnAxialShadingInsideTheClip() throws Exception {
		RandomAccessFile raf = new RandomAccessFile(PdfEngineTest.sample(), "r");
		try {
			XRefTable xref = new XRefTable(new RandomAccessStream(raf, 0, false, (int) raf.length(), null), null);
			PdfObject page = new Catalog(xref).getPage(2);
			page.ensureLoaded();
			Bitmap bitmap = Bitmap.createBitmap(612, 792, Bitmap.Config.ARGB_8888);
			ContentStreamInterpreter interp = new ContentStreamInterpreter(xref, new RenderTarget(bitmap),
					page.generation, page.pageInfo.pageResources, 72, 72, page.pageInfo.box, null, page.getRotation());
			interp.processPage(page.contents, false);
			// "100 100 200 100 re W n /Sh0 sh": red at x 100 turning blue at x 300, rows 592..692
			int left = bitmap.getPixel(102, 642);
			int right = bitmap.getPixel(298, 642);
			assertTrue(Integer.toHexString(left), Color.red(left) > 240 && Color.blue(left) < 16);
			assertTrue(Integer.toHexString(right), Color.blue(right) > 240 && Color.red(right) < 16);
			int middle = bitmap.getPixel(200, 642);
			assertTrue(Integer.toHexString(middle), Math.abs(Color.red(middle) - Color.blue(middle)) < 16);
			// outside the clip the page stays white
			assertEquals(Color.WHITE, bitmap.getPixel(50, 642));
			assertEquals(Color.WHITE, bitmap.getPixel(200, 560));
		} finally {
			raf.close();
		}
	}
}
