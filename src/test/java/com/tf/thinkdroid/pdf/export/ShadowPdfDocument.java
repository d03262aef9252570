/*
 * Implements PdfDocument's native calls for Robolectric by keeping pages as bitmaps in static maps
 * keyed by a document handle. The calls must come in order: create makes the handle; start page
 * puts a fresh bitmap in current; finish page moves it to the document's list; write serialises
 * the finished list; close drops both entries. All map and handle access goes through the
 * documents lock, because the maps are shared across every document and thread.
 */
package com.tf.thinkdroid.pdf.export;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the platform's native PDF writer behind android.graphics.pdf.PdfDocument (Skia's
 * PDF back end), which Robolectric does not run: each page's canvas draws on a bitmap of the page's
 * size (a pixel a point), and the document is written as a PDF whose pages show those bitmaps as
 * Flate-compressed RGB images.
 */
@Implements(android.graphics.pdf.PdfDocument.class)
public class ShadowPdfDocument {
	/**
	 * Handle to the document's finished pages, in the order they were finished.
	 */
	private static final Map<Long, List<Bitmap>> documents = new HashMap<Long, List<Bitmap>>();
	/**
	 * Handle to the page bitmap being drawn, present only between start page and finish page.
	 */
	private static final Map<Long, Bitmap> current = new HashMap<Long, Bitmap>();
	/**
	 * Starts at 1 and only increases under the lock, so each created document gets a distinct
	 * handle.
	 */
	private static long nextHandle = 1;

	@Implementation
	protected long nativeCreateDocument() {
		synchronized (documents) {
			long handle = nextHandle++;
			documents.put(handle, new ArrayList<Bitmap>());
			return handle;
		}
	}

	@Implementation
	protected static long nativeStartPage(long document, int pageWidth, int pageHeight, int contentLeft,
			int contentTop, int contentRight, int contentBottom) {
		// Math.max keeps a zero-sized page from reaching createBitmap, which rejects widths or
		// heights of 0.
		Bitmap page = Bitmap.createBitmap(Math.max(1, pageWidth), Math.max(1, pageHeight), Bitmap.Config.ARGB_8888);
		// Unpainted pixels would otherwise be transparent 0, which the RGB conversion in
		// nativeWriteTo turns into black. White makes untouched areas read as paper.
		page.eraseColor(Color.WHITE);
		synchronized (documents) {
			current.put(document, page);
		}
		// a raster canvas over the page bitmap, owned by the page's PdfCanvas
		return (Long) ReflectionHelpers.callStaticMethod(Canvas.class, "nInitRaster",
				ClassParameter.from(long.class, page.getNativeInstance()));
	}

	@Implementation
	protected void nativeFinishPage(long document) {
		synchronized (documents) {
			// A page must have been started for this handle. Appending keeps pages in the order
			// they were finished.
			documents.get(document).add(current.remove(document));
		}
	}

	@Implementation
	protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
		List<Bitmap> pages;
		synchronized (documents) {
			// The list is copied under the lock so the slow encoding below runs without holding
			// it.
			pages = new ArrayList<Bitmap>(documents.get(document));
		}
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		List<Integer> offsets = new ArrayList<Integer>();
		write(pdf, "%PDF-1.4\n");
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < pages.size(); i++) {
			// Objects are numbered 1 for the catalog, 2 for the page tree, then three per page: n
			// = 3 + 3i for the page, n + 1 for its content, n + 2 for its image. The second page
			// (i = 1) uses 6, 7 and 8.
			kids.append(3 + 3 * i).append(" 0 R ");
		}
		// Offsets are recorded in object-number order, so list entry k is object k + 1, as the
		// xref table written below requires.
		offsets.add(pdf.size());
		write(pdf, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
		offsets.add(pdf.size());
		write(pdf, "2 0 obj\n<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>\nendobj\n");
		for (int i = 0; i < pages.size(); i++) {
			Bitmap page = pages.get(i);
			int w = page.getWidth();
			int h = page.getHeight();
			int n = 3 + 3 * i;
			offsets.add(pdf.size());
			write(pdf, n + " 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /XObject << /Im0 "
					+ (n + 2) + " 0 R >> >> /Contents " + (n + 1) + " 0 R >>\nendobj\n");
			// The cm operator scales the image's unit square to the whole page. For a 612 x 792
			// page this gives "q 612 0 0 792 0 0 cm /Im0 Do Q".
			byte[] content = ("q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q").getBytes(StandardCharsets.ISO_8859_1);
			offsets.add(pdf.size());
			write(pdf, (n + 1) + " 0 obj\n<< /Length " + content.length + " >>\nstream\n");
			pdf.write(content);
			write(pdf, "\nendstream\nendobj\n");
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			DeflaterOutputStream deflate = new DeflaterOutputStream(data);
			int[] row = new int[w];
			byte[] rgb = new byte[w * 3];
			// Rows are read top to bottom, the order of PDF image samples. Alpha is dropped,
			// leaving 3 bytes per pixel.
			for (int y = 0; y < h; y++) {
				page.getPixels(row, 0, w, 0, y, w, 1);
				for (int x = 0; x < w; x++) {
					rgb[3 * x] = (byte) (row[x] >> 16);
					rgb[3 * x + 1] = (byte) (row[x] >> 8);
					rgb[3 * x + 2] = (byte) row[x];
				}
				deflate.write(rgb);
			}
			// Closing finishes the deflate stream, so data.size() is complete before it is written
			// as /Length.
			deflate.close();
			offsets.add(pdf.size());
			write(pdf, (n + 2) + " 0 obj\n<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
					+ " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length " + data.size() + " >>\nstream\n");
			data.writeTo(pdf);
			write(pdf, "\nendstream\nendobj\n");
		}
		int xref = pdf.size();
		// The subsection starts at object 0, the free-list head, so its count is one more than the
		// object count. Each entry is exactly 20 bytes.
		write(pdf, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
		for (int offset : offsets) {
			write(pdf, String.format("%010d 00000 n \n", offset));
		}
		write(pdf, "trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
		pdf.writeTo(out);
	}

	@Implementation
	protected void nativeClose(long document) {
		synchronized (documents) {
			documents.remove(document);
			current.remove(document);
		}
	}

	/**
	 * ISO-8859-1 writes one byte per character, so pdf.size() stays a true byte offset for the
	 * xref table.
	 */
	private static void write(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
		out.write(b, 0, b.length);
	}
}
