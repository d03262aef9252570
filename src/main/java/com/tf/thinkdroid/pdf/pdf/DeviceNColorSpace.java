/*
 * Adds only the colorant names and the alternate space, leaving both abstract methods to
 * subclasses.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * A colour space /DeviceN (tints of the named colorants over an alternate space). The engine reads no such space yet (the image code only tells it
 * apart), so nothing makes one.
 */
abstract class DeviceNColorSpace extends ColorSpace {
    String[] names;
    ColorSpace alternate;
}
