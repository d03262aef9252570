package com.tf.thinkdroid.pdf.pdf;

/** The colour parameters of an image: bits per component and colour space (RGB when none is named). */
final class ImageColorSpace {
    final int bitsPerComponent;
    final ColorSpace colorSpace;

    ImageColorSpace(int bitsPerComponent, ColorSpace colorSpace, ColorContext context) throws SyntaxException {
        this.bitsPerComponent = bitsPerComponent;
        this.colorSpace = colorSpace != null ? colorSpace : context.defaultSpace();
    }
}
