/*
 * Turns drawing into a raster PDF: startPage hands out a white bitmap canvas scaled to points,
 * finishPage deflates that bitmap's RGB rows into the pages list, and close finishes the last page
 * and, when PdfWriter has set a path, writes every page as a full-page image. Each startPage
 * finishes the page before it, so only one bitmap is alive at a time and an old canvas must not be
 * drawn on afterwards. Finished pages stay compressed in memory until close.
 */
package com.lordedor.android.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;

/**
 * The PDF document behind PdfFactory's facade (com.tf.thinkdroid.common.dex.pdf.PdfDocument).
 * Each page is drawn on a bitmap canvas (two pixels a point, white first) and kept as a
 * compressed image; close writes a PDF file whose pages show those images at the page size
 * given to create.
 */
public class PdfDocument implements com.tf.thinkdroid.common.dex.pdf.PdfDocument {

    /**
     * Pixels per point, used for both the bitmap and the image's Width/Height: a 595 x 842 point
     * page becomes a 1190 x 1684 bitmap.
     */
    static final float SCALE = 2f;

    private final float width;
    private final float height;
    /**
     * One zlib stream of RGB rows, top row first, for each finished page.
     */
    private final List<byte[]> pages = new ArrayList<byte[]>();
    private Bitmap page;
    private String path;

    private PdfDocument(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /** A document whose pages are w x h points. */
    public static PdfDocument create(float x, float y, float w, float h) {
        // x and y are ignored, and each side is at least one point so the bitmap never has a zero
        // side.
        return new PdfDocument(Math.max(1f, w), Math.max(1f, h));
    }

    void setPath(String path) {
        this.path = path;
    }

    /** Starts the next page: a canvas in points with its origin at the top left. */
    Canvas startPage() {
        if (page != null) {
            finishPage();
        }
        page = Bitmap.createBitmap(Math.round(width * SCALE), Math.round(height * SCALE), Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(page);
        canvas.scale(SCALE, SCALE);
        return canvas;
    }

    @Override
    public void open() {
    }

    @Override
    public void finishPage() {
        if (page == null) {
            return;
        }
        int w = page.getWidth();
        int h = page.getHeight();
        int[] row = new int[w];
        byte[] rgb = new byte[w * 3];
        Deflater deflater = new Deflater();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        for (int y = 0; y < h; y++) {
            page.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                // Alpha is dropped; the page starts opaque white, so the RGB carries what was
                // drawn.
                rgb[3 * x] = (byte) (row[x] >> 16);
                rgb[3 * x + 1] = (byte) (row[x] >> 8);
                rgb[3 * x + 2] = (byte) row[x];
            }
            deflater.setInput(rgb);
            // Drains until the deflater has taken the whole row, so rgb can be refilled for the
            // next one.
            while (!deflater.needsInput()) {
                out.write(buf, 0, deflater.deflate(buf));
            }
        }
        deflater.finish();
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        pages.add(out.toByteArray());
        // Clearing the field makes the finishPage inside close a no-op after the last page.
        page.recycle();
        page = null;
    }

    @Override
    public void close() {
        finishPage();
        if (path == null) {
            return;
        }
        try {
            OutputStream out = new FileOutputStream(path);
            try {
                write(out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // close declares no checked exception, so an IOException from opening, writing or
            // closing leaves as an unchecked one.
            throw new IllegalStateException("could not write " + path, e);
        }
    }

    public int getPageCount() {
        return pages.size();
    }

    private void write(OutputStream os) throws IOException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        // Byte offset of each object in number order, since the xref lists them as objects 1, 2, 3
        // and on.
        List<Integer> offsets = new ArrayList<Integer>();
        int n = pages.size();
        String w = fmt(width);
        String h = fmt(height);
        put(pdf, "%PDF-1.4\n");
        offsets.add(pdf.size());
        put(pdf, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // Page i is object 3 + 3i, its content 4 + 3i and its image 5 + 3i: two pages use 3-5
            // and 6-8.
            kids.append(3 + 3 * i).append(" 0 R ");
        }
        offsets.add(pdf.size());
        put(pdf, "2 0 obj\n<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>\nendobj\n");
        // Same rounding as startPage, so Width and Height match the rows that were deflated.
        int pw = Math.round(width * SCALE);
        int ph = Math.round(height * SCALE);
        for (int i = 0; i < n; i++) {
            int pageObj = 3 + 3 * i;
            offsets.add(pdf.size());
            put(pdf, pageObj + " 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "]"
                    + " /Resources << /XObject << /Im0 " + (pageObj + 2) + " 0 R >> >> /Contents "
                    + (pageObj + 1) + " 0 R >>\nendobj\n");
            // Scales the unit-square image over the whole MediaBox; an image's first row is drawn
            // at the top, so no flip is needed.
            String content = "q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q\n";
            offsets.add(pdf.size());
            // The character count equals the byte count because put writes ISO-8859-1.
            put(pdf, (pageObj + 1) + " 0 obj\n<< /Length " + content.length() + " >>\nstream\n" + content
                    + "endstream\nendobj\n");
            byte[] image = pages.get(i);
            offsets.add(pdf.size());
            put(pdf, (pageObj + 2) + " 0 obj\n<< /Type /XObject /Subtype /Image /Width " + pw + " /Height " + ph
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length " + image.length
                    + " >>\nstream\n");
            pdf.write(image);
            put(pdf, "\nendstream\nendobj\n");
        }
        int xref = pdf.size();
        StringBuilder sb = new StringBuilder();
        // Size counts entry 0 too: two pages give 8 offsets and Size 9.
        sb.append("xref\n0 ").append(offsets.size() + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) {
            // Each entry comes out exactly 20 bytes long, the fixed width of an xref entry.
            sb.append(String.format("%010d 00000 n \n", off));
        }
        sb.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        put(pdf, sb.toString());
        pdf.writeTo(os);
    }

    private static String fmt(float f) {
        // Whole numbers print without a fraction: 595f gives 595, 595.5f gives 595.5.
        return f == Math.round(f) ? String.valueOf(Math.round(f)) : String.valueOf(f);
    }

    private static void put(ByteArrayOutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.ISO_8859_1));
    }
}
