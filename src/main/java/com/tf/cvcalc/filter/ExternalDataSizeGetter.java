/*
 * Declares one method that returns the CellArea a source of external data will fill.
 */
package com.tf.cvcalc.filter;

import com.tf.spreadsheet.doc.CellArea;

/**
 * Source of external data that tells the size of the cell area it fills.
 */
public interface ExternalDataSizeGetter {

	CellArea getSize();
}
