package com.tf.thinkdroid.pdf.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.io.RandomAccessFile;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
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
	public void drawsAJpegAndAPlainGrayImageOfThePage() throws Exception {
		// a 16 x 16 red JPEG and a plain 2 x 1 gray image (black, then gray 128), each on a 200 x 100 area
		Bitmap red = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		String content = "q 200 0 0 100 100 500 cm /Im1 Do Q q 200 0 0 100 100 300 cm /Im2 Do Q";
		Object[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /XObject << /Im1 5 0 R /Im2 6 0 R >> >> /Contents 4 0 R >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
				new Object[] { "<< /Type /XObject /Subtype /Image /Width 16 /Height 16 /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length "
						+ jpeg.size() + " >>\nstream\n", jpeg.toByteArray(), "\nendstream" },
				new Object[] { "<< /Type /XObject /Subtype /Image /Width 2 /Height 1 /ColorSpace /DeviceGray /BitsPerComponent 8 /Length 2 >>\nstream\n",
						new byte[] { 0, (byte) 128 }, "\nendstream" } };
		Bitmap bitmap = drawPage(objects);
		// the JPEG at y 500..600 (192..292 from the top)
		int jpegPixel = bitmap.getPixel(200, 242);
		assertTrue(Integer.toHexString(jpegPixel), Color.red(jpegPixel) > 230 && Color.green(jpegPixel) < 30 && Color.blue(jpegPixel) < 30);
		assertEquals(Color.WHITE, bitmap.getPixel(200, 180));
		// the gray image at y 300..400: its black left half, its gray right half
		assertEquals(Color.BLACK, bitmap.getPixel(110, 442));
		assertEquals(128, Color.green(bitmap.getPixel(290, 442)), 2);
	}

	@Test
	public void drawsFaxJbig2Jpeg2000AndStencilMaskImagesOfThePage() throws Exception {
		// a 64 x 32 bilevel image, its left half black, as Group 4 fax data and as a JBIG2 page (its generic
		// region MMR coded, the same data); a 16 x 16 green JPEG 2000 image;
		// an 8 x 1 stencil mask whose left half (the 0 samples) is painted in the red fill colour
		byte[] g4 = fax("CCITT T.6");
		byte[] jbig2 = jbig2Page(g4, 64, 32);
		BufferedImage green = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		Graphics2D gg = green.createGraphics();
		gg.setColor(java.awt.Color.GREEN);
		gg.fillRect(0, 0, 16, 16);
		gg.dispose();
		ByteArrayOutputStream jpx = new ByteArrayOutputStream();
		assertTrue(ImageIO.write(green, "jpeg2000", jpx));
		String content = "q 200 0 0 100 100 500 cm /Im1 Do Q q 200 0 0 100 100 300 cm /Im2 Do Q q 1 0 0 rg 200 0 0 100 350 300 cm /Im3 Do Q"
				+ " q 200 0 0 100 350 500 cm /Im4 Do Q";
		Object[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /XObject << /Im1 5 0 R /Im2 6 0 R /Im3 7 0 R /Im4 8 0 R >> >> /Contents 4 0 R >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
				new Object[] { "<< /Type /XObject /Subtype /Image /Width 64 /Height 32 /ColorSpace /DeviceGray /BitsPerComponent 1 /Filter /CCITTFaxDecode"
						+ " /DecodeParms << /K -1 /Columns 64 /Rows 32 >> /Length " + g4.length + " >>\nstream\n", g4, "\nendstream" },
				new Object[] { "<< /Type /XObject /Subtype /Image /Width 16 /Height 16 /Filter /JPXDecode /Length " + jpx.size()
						+ " >>\nstream\n", jpx.toByteArray(), "\nendstream" },
				new Object[] { "<< /Type /XObject /Subtype /Image /Width 8 /Height 1 /ImageMask true /Length 1 >>\nstream\n",
						new byte[] { 0x0f }, "\nendstream" },
				new Object[] { "<< /Type /XObject /Subtype /Image /Width 64 /Height 32 /ColorSpace /DeviceGray /BitsPerComponent 1 /Filter /JBIG2Decode /Length "
						+ jbig2.length + " >>\nstream\n", jbig2, "\nendstream" } };
		Bitmap bitmap = drawPage(objects);
		// the fax image at y 500..600 (192..292 from the top): black on the left, white on the right
		assertEquals(Color.BLACK, bitmap.getPixel(150, 242) | 0xff000000);
		assertEquals(Color.WHITE, bitmap.getPixel(250, 242));
		// the JBIG2 image at x 350..550, y 500..600: the same halves (scaled down, 9 pixels to 252 of 255 ink)
		assertTrue(Integer.toHexString(bitmap.getPixel(375, 242)), Color.red(bitmap.getPixel(375, 242)) < 8);
		assertEquals(Color.WHITE, bitmap.getPixel(525, 242));
		// the JPEG 2000 image at y 300..400 (the codec with its default settings gives green 127)
		int jpxPixel = bitmap.getPixel(200, 442);
		assertTrue(Integer.toHexString(jpxPixel), Color.green(jpxPixel) > 100 && Color.red(jpxPixel) < 30 && Color.blue(jpxPixel) < 30);
		// the mask at x 350..550, y 300..400: red on the left, the white page on the right
		assertEquals(Color.RED, bitmap.getPixel(375, 442));
		assertEquals(Color.WHITE, bitmap.getPixel(525, 442));
	}

	@Test
	public void drawsIndexedRgbCmykPredictedMaskedAndInlineSamples() throws Exception {
		// 2 x 1 images: palette indexes 0 and 1 (red, blue) and RGB green and yellow, Flate compressed; CMYK black and red, plain;
		// RGB red and blue as PNG rows (filter byte 1: each sample less the one on its left);
		// RGB red and blue whose explicit mask (/Mask, 1 clears) clears the blue one; an inline image of green and red samples
		byte[] png = deflate(new byte[] { 1, (byte) 255, 0, 0, 1, 0, (byte) 255 });
		byte[] indexed = deflate(new byte[] { 0, 1 });
		byte[] rgb = deflate(new byte[] { 0, (byte) 255, 0, (byte) 255, (byte) 255, 0 });
		String content = "q 200 0 0 100 100 500 cm /Im1 Do Q q 200 0 0 100 100 300 cm /Im2 Do Q q 200 0 0 100 350 500 cm /Im3 Do Q"
				+ " q 200 0 0 100 350 300 cm /Im4 Do Q q 200 0 0 100 100 100 cm /Im5 Do Q"
				+ " q 200 0 0 100 350 100 cm BI /W 2 /H 1 /CS /RGB /BPC 8 ID \u0000\u00ff\u0000\u00ff\u0000\u0000 EI Q";
		String image = "<< /Type /XObject /Subtype /Image /Width 2 /Height 1 /BitsPerComponent 8 ";
		Object[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /XObject << /Im1 5 0 R /Im2 6 0 R /Im3 7 0 R /Im4 8 0 R /Im5 9 0 R >> >> /Contents 4 0 R >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
				new Object[] { image + "/ColorSpace [/Indexed /DeviceRGB 1 <FF00000000FF>] /Filter /FlateDecode /Length " + indexed.length
						+ " >>\nstream\n", indexed, "\nendstream" },
				new Object[] { image + "/ColorSpace /DeviceRGB /Filter /FlateDecode /Length " + rgb.length + " >>\nstream\n", rgb, "\nendstream" },
				new Object[] { image + "/ColorSpace /DeviceCMYK /Length 8 >>\nstream\n", new byte[] { 0, 0, 0, (byte) 255, 0, (byte) 255, (byte) 255, 0 }, "\nendstream" },
				new Object[] { image + "/ColorSpace /DeviceRGB /Filter /FlateDecode /DecodeParms << /Predictor 15 /Colors 3 /Columns 2 >> /Length "
						+ png.length + " >>\nstream\n", png, "\nendstream" },
				new Object[] { image + "/ColorSpace /DeviceRGB /Mask 10 0 R /Length 6 >>\nstream\n", new byte[] { (byte) 255, 0, 0, 0, 0, (byte) 255 }, "\nendstream" },
				new Object[] { "<< /Type /XObject /Subtype /Image /Width 2 /Height 1 /ImageMask true /Length 1 >>\nstream\n", new byte[] { 0x40 }, "\nendstream" } };
		Bitmap bitmap = drawPage(objects);
		assertEquals(Color.RED, bitmap.getPixel(120, 242));
		assertEquals(Color.BLUE, bitmap.getPixel(280, 242));
		assertEquals(Color.GREEN, bitmap.getPixel(120, 442));
		assertEquals(Color.YELLOW, bitmap.getPixel(280, 442));
		assertEquals(Color.BLACK, bitmap.getPixel(370, 242));
		assertEquals(Color.RED, bitmap.getPixel(530, 242));
		assertEquals(Color.RED, bitmap.getPixel(370, 442));
		assertEquals(Color.BLUE, bitmap.getPixel(530, 442));
		assertEquals(Color.RED, bitmap.getPixel(120, 642));
		assertEquals(Color.WHITE, bitmap.getPixel(280, 642));
		assertEquals(Color.GREEN, bitmap.getPixel(370, 642));
		assertEquals(Color.RED, bitmap.getPixel(530, 642));
	}

	private static byte[] deflate(byte[] data) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (java.util.zip.DeflaterOutputStream z = new java.util.zip.DeflaterOutputStream(out)) {
			z.write(data);
		}
		return out.toByteArray();
	}

	/** A 64 x 32 bilevel image, its left half black, as fax data of a TIFF compression (the one strip of the file). */
	private static byte[] fax(String compression) throws Exception {
		BufferedImage fax = new BufferedImage(64, 32, BufferedImage.TYPE_BYTE_BINARY);
		Graphics2D g = fax.createGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(32, 0, 32, 32);
		g.dispose();
		ImageWriter tiffWriter = ImageIO.getImageWritersByFormatName("tiff").next();
		ImageWriteParam param = tiffWriter.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionType(compression);
		ByteArrayOutputStream tiff = new ByteArrayOutputStream();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(tiff)) {
			tiffWriter.setOutput(out);
			tiffWriter.write(null, new IIOImage(fax, null, null), param);
		}
		return strip(tiff.toByteArray());
	}

	@Test
	public void aFaxImageWithBlackIs1IsInvertedUnlessItsDecodeArrayInvertsItBackAndByteAlignedRowsAreRead() throws Exception {
		byte[] g4 = fax("CCITT T.6");
		byte[] rows = fax("CCITT RLE");
		String content = "q 200 0 0 100 100 500 cm /Im1 Do Q q 200 0 0 100 100 300 cm /Im2 Do Q q 200 0 0 100 350 500 cm /Im3 Do Q";
		String image = "<< /Type /XObject /Subtype /Image /Width 64 /Height 32 /ColorSpace /DeviceGray /BitsPerComponent 1 /Filter /CCITTFaxDecode";
		Object[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /XObject << /Im1 5 0 R /Im2 6 0 R /Im3 7 0 R >> >> /Contents 4 0 R >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
				new Object[] { image + " /DecodeParms << /K -1 /Columns 64 /BlackIs1 true >> /Length " + g4.length + " >>\nstream\n", g4, "\nendstream" },
				new Object[] { image + " /Decode [1 0] /DecodeParms << /K -1 /Columns 64 /BlackIs1 true >> /Length " + g4.length + " >>\nstream\n", g4, "\nendstream" },
				new Object[] { image + " /DecodeParms << /K 0 /Columns 64 /EncodedByteAlign true >> /Length " + rows.length + " >>\nstream\n", rows, "\nendstream" } };
		Bitmap bitmap = drawPage(objects);
		// /BlackIs1: the coded black is 1, white in a gray image; /Decode [1 0] makes 1 black again
		assertEquals(Color.WHITE, bitmap.getPixel(150, 242));
		assertEquals(Color.BLACK, bitmap.getPixel(250, 242) | 0xff000000);
		assertEquals(Color.BLACK, bitmap.getPixel(150, 442) | 0xff000000);
		assertEquals(Color.WHITE, bitmap.getPixel(250, 442));
		// one-dimensional rows, each from a byte, at x 350..550, y 500..600
		assertEquals(Color.BLACK, bitmap.getPixel(400, 242) | 0xff000000);
		assertEquals(Color.WHITE, bitmap.getPixel(500, 242));
	}

	/** An embedded JBIG2 page: a page information segment and an immediate generic region of MMR data. */
	private static byte[] jbig2Page(byte[] mmr, int width, int height) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// segment 0, type 48 (page information), page 1, 19 bytes: size, resolution, flags, striping
		out.writeInt(0);
		out.write(new byte[] { 48, 0, 1 });
		out.writeInt(19);
		out.writeInt(width);
		out.writeInt(height);
		out.write(new byte[11]);
		// segment 1, type 38 (immediate generic region): region size and place, combination, MMR
		out.writeInt(1);
		out.write(new byte[] { 38, 0, 1 });
		out.writeInt(18 + mmr.length);
		out.writeInt(width);
		out.writeInt(height);
		out.write(new byte[9]);
		out.writeByte(1);
		out.write(mmr);
		return bytes.toByteArray();
	}

	/** The data of a one-strip TIFF file's strip (StripOffsets 273, StripByteCounts 279). */
	private static byte[] strip(byte[] tiff) {
		ByteBuffer b = ByteBuffer.wrap(tiff).order(tiff[0] == 'I' ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
		int ifd = b.getInt(4);
		int offset = 0;
		int length = 0;
		for (int i = 0; i < (b.getShort(ifd) & 0xffff); i++) {
			int entry = ifd + 2 + i * 12;
			int value = b.getShort(entry + 2) == 3 ? b.getShort(entry + 8) & 0xffff : b.getInt(entry + 8);
			offset = b.getShort(entry) == 273 ? value : offset;
			length = b.getShort(entry) == 279 ? value : length;
		}
		return Arrays.copyOfRange(tiff, offset, offset + length);
	}

	/** Writes the objects (strings, or arrays of strings and bytes) as a PDF and draws its first page at 72 dpi onto white. */
	private static Bitmap drawPage(Object[] objects) throws Exception {
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		pdf.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
		StringBuilder xrefTable = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xrefTable.append(String.format("%010d 00000 n \n", pdf.size()));
			pdf.write((i + 1 + " 0 obj\n").getBytes(StandardCharsets.ISO_8859_1));
			for (Object part : objects[i] instanceof Object[] ? (Object[]) objects[i] : new Object[] { objects[i] }) {
				pdf.write(part instanceof byte[] ? (byte[]) part : ((String) part).getBytes(StandardCharsets.ISO_8859_1));
			}
			pdf.write("\nendobj\n".getBytes(StandardCharsets.ISO_8859_1));
		}
		int xrefAt = pdf.size();
		pdf.write((xrefTable + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + xrefAt + "\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
		File file = File.createTempFile("images", ".pdf");
		file.deleteOnExit();
		try (FileOutputStream o = new FileOutputStream(file)) {
			pdf.writeTo(o);
		}
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			XRefTable xref = new XRefTable(new RandomAccessStream(raf, 0, false, (int) raf.length(), null), null);
			PdfObject page = new Catalog(xref).getPage(1);
			page.ensureLoaded();
			Bitmap bitmap = Bitmap.createBitmap(612, 792, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.WHITE);
			ContentStreamInterpreter interp = new ContentStreamInterpreter(xref, new RenderTarget(bitmap),
					page.generation, page.pageInfo.pageResources, 72, 72, page.pageInfo.box, null, page.getRotation());
			interp.processPage(page.contents, false);
			interp.output.finish();
			return bitmap;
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
