/*
 * Unchecked exception whose message carries the CellArea that went past the sheet, as its toString
 * gives it.
 */
package com.tf.cvcalc.filter;

import com.tf.spreadsheet.doc.CellArea;

/**
 * Thrown when imported data goes beyond the bounds of the sheet.
 */
public class ExternalImportOverRangeException extends RuntimeException {

	public ExternalImportOverRangeException(CellArea area) {
		super("data beyond the sheet: " + area); //$NON-NLS-1$
	}
}
