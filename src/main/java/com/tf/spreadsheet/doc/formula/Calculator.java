/*
 * The single method renders any value as the text that criteria are compared with.
 */
package com.tf.spreadsheet.doc.formula;

/**
 * Turns a value into the text that a comparison or a criteria match reads.
 */
public interface Calculator {
   String format(Object value);
}
