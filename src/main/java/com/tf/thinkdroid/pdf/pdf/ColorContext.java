/*
 * Supplies a new RGB painter whenever a colour has no named space.
 */
package com.tf.thinkdroid.pdf.pdf;

/** Where colours are read when nothing names their colour space: device RGB. */
final class ColorContext {
    ColorSpace defaultSpace() {
        return new SolidPainter();
    }
}
