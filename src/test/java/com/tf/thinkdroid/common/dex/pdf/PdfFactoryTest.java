/*
 * Exports two pages through the document and writer that PdfFactory returns, draws text on each
 * page's canvas, then reads the file back to check its header, page count and media box. The calls
 * follow a fixed order: create the document, attach a writer to the output path, open, then for
 * each page create a canvas, finish it and finish the page, and finally close, which must leave a
 * complete file on disk.
 */
package com.tf.thinkdroid.common.dex.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A16: a document is exported to PDF through PdfFactory and the classes it finds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfFactoryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pagesAreWrittenToAPdfFile() throws Exception {
        File out = new File(tmp.getRoot(), "book.pdf");
        // The four floats give the page rectangle from 0,0 to 595 by 842, which the last assertion
        // expects to find written as /MediaBox [0 0 595 842].
        PdfDocument doc = PdfFactory.createDocument(0f, 0f, 595f, 842f);
        assertNotNull(doc);
        PdfWriter writer = PdfFactory.createWriter(doc, out.getAbsolutePath());
        assertNotNull(writer);
        doc.open();
        for (int i = 0; i < 2; i++) {
            Canvas canvas = writer.createPageCanvas(1f, 0f, 0f, -1f, 0f, 842f, 500, 700, false, false, 0f);
            assertTrue(canvas instanceof PdfCanvas);
            canvas.drawText("page " + i, 50, 50, new Paint());
            ((PdfCanvas) canvas).finish();
            doc.finishPage();
        }
        doc.close();
        byte[] pdf = Files.readAllBytes(out.toPath());
        // ISO-8859-1 maps each byte to exactly one char, so binary streams survive the conversion
        // and the ASCII markers can be searched as text.
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF"));
        // The cast assumes the factory returned that concrete document class.
        assertEquals(2, ((com.lordedor.android.pdf.PdfDocument) doc).getPageCount());
        assertTrue(text.contains("/Count 2"));
        assertTrue(text.contains("/MediaBox [0 0 595 842]"));
    }
}
