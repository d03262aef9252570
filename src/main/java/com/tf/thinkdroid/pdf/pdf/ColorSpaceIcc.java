package com.tf.thinkdroid.pdf.pdf;

/**
 * A colour space /ICCBased (components under an ICC profile). The engine reads no such space yet (the image code only tells it
 * apart), so nothing makes one.
 */
abstract class ColorSpaceIcc extends ColorSpace {
}
