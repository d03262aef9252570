/*
 * Reads PDFs from src/test/resources/pdf through the low-level engine: an XRefTable over a
 * RandomAccessStream, with Catalog, PageList and OutlineTree built on it. The tests check object
 * lookup, stream decoding, cross-reference streams and outline destinations. Each test opens its
 * own RandomAccessFile and closes it in finally. firstPageImage is public and static, so it can be
 * called from outside this class.
 */
package com.tf.thinkdroid.pdf.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine reads a small hand-made PDF (src/test/resources/pdf/sample.pdf). */
@RunWith(RobolectricTestRunner.class)
public class PdfEngineTest {

	/**
	 * The path is relative, so tests must run with the project directory as the working directory.
	 */
	static File sample() {
		return new File("src/test/resources/pdf/sample.pdf");
	}

	/**
	 * Page 1 of a PDF whose page shows one RGB image of 8 bits (as written for exported pages),
	 * read through the engine: [width, height] of the media box in points, then the image's
	 * pixels row by row.
	 */
	public static int[] firstPageImage(File file) throws Exception {
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			XRefTable xref = new XRefTable(new RandomAccessStream(raf, 0, false, (int) raf.length(), null), null);
			PdfObject page = new Catalog(xref).getPage(1);
			// The page is loaded before its pageInfo resources and box are read.
			page.ensureLoaded();
			PDFDict xobjects = (PDFDict) page.pageInfo.pageResources.getResolved("/XObject");
			// Takes the first /XObject entry, so the page is expected to carry exactly one image.
			PdfInput image = (PdfInput) xobjects.getResolved((String) xobjects.keys().nextElement());
			int w = (Integer) image.getDict().getResolved("/Width");
			int h = (Integer) image.getDict().getResolved("/Height");
			int[] result = new int[2 + w * h];
			// The box is divided by 100, so it is held in hundredths of a point; a box right edge
			// of 61200 gives 612.
			result[0] = page.pageInfo.box.right / 100;
			result[1] = page.pageInfo.box.top / 100;
			image.rewind();
			for (int i = 0; i < w * h; i++) {
				// Java evaluates the three readByte calls left to right, giving red, green and
				// blue, packed below an opaque alpha. Shifts bind tighter than |.
				result[2 + i] = 0xff000000 | image.readByte() << 16 | image.readByte() << 8 | image.readByte();
			}
			return result;
		} finally {
			raf.close();
		}
	}

	/**
	 * Follows references from the trailer root down to page 1's content stream. Names compare as
	 * strings that keep their slash, /Count comes back as an Integer, and /Kids is fetched raw and
	 * then resolved by index.
	 */
	@Test
	public void readsObjectsThroughTheXrefTableAndDecodesAFlateStream() throws Exception {
		RandomAccessFile raf = new RandomAccessFile(sample(), "r");
		try {
			XRefTable xref = new XRefTable(new RandomAccessStream(raf, 0, true, (int) raf.length(), null), null);
			PDFDict catalog = (PDFDict) xref.getRoot();
			assertEquals("/Catalog", catalog.get("/Type"));
			PDFDict pages = (PDFDict) catalog.getResolved("/Pages");
			assertEquals(2, pages.getResolved("/Count"));
			PDFDict page = (PDFDict) ((PDFArray) pages.get("/Kids")).getResolved(0);
			PdfInput contents = (PdfInput) page.getResolved("/Contents");
			// The stream is rewound before reading, and readByte returns -1 at its end.
			contents.rewind();
			StringBuilder sb = new StringBuilder();
			int c;
			while ((c = contents.readByte()) != -1) {
				sb.append((char) c);
			}
			assertTrue(sb.toString(), sb.toString().contains("(Hello PDF) Tj"));
			PDFDict info = (PDFDict) xref.getInfo();
			assertEquals("Test", ((PDFString) info.get("/Title")).value);
		} finally {
			raf.close();
		}
	}

	/**
	 * sample.pdf with its objects in an object stream and a cross-reference stream of /W [1 2 2]
	 * whose rows have the PNG Up predictor (made with qpdf, the xref stream rewritten).
	 */
	@Test
	public void readsObjectsThroughAPredictedXrefStream() throws Exception {
		RandomAccessFile raf = new RandomAccessFile("src/test/resources/pdf/xref-stream.pdf", "r");
		try {
			XRefTable xref = new XRefTable(new RandomAccessStream(raf, 0, false, (int) raf.length(), null), null);
			// Page 1's dictionary is read directly, without ensureLoaded, since only /Contents is
			// needed.
			PdfInput contents = (PdfInput) new Catalog(xref).getPage(1).dict.getResolved("/Contents");
			contents.rewind();
			StringBuilder sb = new StringBuilder();
			int c;
			while ((c = contents.readByte()) != -1) {
				sb.append((char) c);
			}
			assertTrue(sb.toString(), sb.toString().contains("(Hello PDF) Tj"));
		} finally {
			raf.close();
		}
	}

	/**
	 * getRaw leaves the destination's first element as an unresolved reference, so it can be
	 * compared with page 2's pageRef from PageList. The second element resolves to the fit name.
	 */
	@Test
	public void readsTheOutlineAndItsGoToDestination() throws Exception {
		RandomAccessFile raf = new RandomAccessFile(sample(), "r");
		try {
			XRefTable xref = new XRefTable(new RandomAccessStream(raf, 0, false, (int) raf.length(), null), null);
			Catalog catalog = new Catalog(xref);
			OutlineTree outline = new OutlineTree(catalog);
			assertEquals(1, outline.entries.size());
			OutlineItem item = outline.entries.get(0);
			assertEquals("Page two", item.title);
			assertEquals(Destination.GOTO, item.action.getType());
			PDFArray dest = (PDFArray) ((GotoAction) item.action).dest;
			PageList pages = new PageList(catalog.pages, xref);
			assertEquals(2, pages.pages.size());
			assertEquals(pages.getPage(2).pageRef, dest.getRaw(0));
			assertEquals("/Fit", dest.getResolved(1));
		} finally {
			raf.close();
		}
	}

	/** Content streams in ASCII85 (its last group short, no end marker) and in ASCII hex decode to their text. */
	@Test
	public void decodesAscii85AndAsciiHexStreams() {
		// Each case pairs a filter name with encoded bytes, and both must yield Hello World. The
		// hex case ends in its > marker while the ASCII85 case has none, and the filter name
		// doubles as the failure message.
		String[][] cases = { { "/ASCII85Decode", "87cURD]i,\"Ebo7" }, { "/ASCIIHexDecode", "48656C6C6F20576F726C64>" } };
		for (String[] c : cases) {
			PDFDict dict = new PDFDict(null);
			dict.put("/Filter", c[0]);
			byte[] data = c[1].getBytes();
			PdfInput in = PdfParser.decode(new ByteInput(data, 0, data.length, dict), dict);
			StringBuilder sb = new StringBuilder();
			for (int b; (b = in.readByte()) != -1;) {
				sb.append((char) b);
			}
			assertEquals(c[0], "Hello World", sb.toString());
		}
	}
}
