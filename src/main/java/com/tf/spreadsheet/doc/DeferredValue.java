/*
 * One method produces the value, given the workbook to read from.
 */
package com.tf.spreadsheet.doc;

/**
 * A value that is known only when asked for (it is computed from the workbook then).
 */
public interface DeferredValue {
   Object resolve(Workbook book);
}
