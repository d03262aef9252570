package com.tf.thinkdroid.pdf.pdf;

/**
 * A page object of the file, as XRefTable caches it by object number.
 */
final class PdfPage {
}
