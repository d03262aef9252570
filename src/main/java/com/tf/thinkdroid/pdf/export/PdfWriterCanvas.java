package com.tf.thinkdroid.pdf.export;

import android.graphics.Canvas;

/**
 * The canvas a page is drawn on for the native PDF writer (TfPdfWriter), on systems without
 * Android's PDF API; the writer takes its drawing for the page being made.
 */
public class PdfWriterCanvas extends Canvas {
}
