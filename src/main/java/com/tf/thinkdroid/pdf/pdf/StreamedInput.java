package com.tf.thinkdroid.pdf.pdf;

/**
 * A stream read progressively from its source, as a download is. The engine reads its files
 * whole, so nothing makes one; the image code reads one with progress reports.
 */
abstract class StreamedInput extends PdfInput {
}
