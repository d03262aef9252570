package com.tf.thinkdroid.common.dex.pdf;

/**
 * A page of a PdfDocument being drawn.
 */
public interface PdfPage {
}
