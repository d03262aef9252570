package com.tf.thinkdroid.pdf.fofi;

/** A read outside the font file's data. */
public class FoFiBoundsException extends Exception {
}
