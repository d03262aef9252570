/*
 * Declares only the colorant name and leaves any conversion to colour to subclasses.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * A colour space /Separation (a tint of one colorant, named name). The engine reads no such space yet (the image code only tells it
 * apart), so nothing makes one.
 */
abstract class SeparationColorSpace extends ColorSpace {
    String name;
}
