/*
 * Criteria callback: says whether a value counts, or throws SkipException or an error code.
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * Decides whether a value counts (the criteria of COUNTIF and such).
 */
public interface ValueFilter {
   boolean accept(Object value) throws SkipException, FunctionException;
}
