/*
 * Declares how one direction's page breaks take in a new break within the sheet limits.
 */
package com.tf.cvcalc.doc;

import com.tf.spreadsheet.doc.SheetLimits;

/** The page breaks of one direction of a sheet. */
public interface PageBreakStore {
   void add(SheetLimits bounds, PageBreak entry, boolean isRowBreak);
}
