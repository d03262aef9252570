package com.tf.thinkdroid.pdf.pdf;

/**
 * A colour space the alternate space of a /DeviceN or /Separation space, which its tints turn into. The engine reads no such space yet (the image code only tells it
 * apart), so nothing makes one.
 */
abstract class AlternateSpace extends ColorSpace {
}
