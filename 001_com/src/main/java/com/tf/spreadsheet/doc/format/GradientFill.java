package com.tf.spreadsheet.doc.format;

/**
 * A gradient cell fill; its stops are filled in by the loaders (see its callers).
 */
public class GradientFill {
}
