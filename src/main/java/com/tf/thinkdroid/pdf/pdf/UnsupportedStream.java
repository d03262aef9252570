/*
 * Passes its source to the filter base class and adds nothing else, leaving decoding to
 * subclasses.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * A stream under a filter that the engine doesn't decode, whose image is not drawn. The parser
 * hands such data on as it stands (PdfParser.applyFilter), so nothing makes one.
 */
abstract class UnsupportedStream extends FilterStream {
    UnsupportedStream(PdfInput source) {
        super(source);
    }
}
