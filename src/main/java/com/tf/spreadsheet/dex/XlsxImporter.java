package com.tf.spreadsheet.dex;

import java.util.List;

/**
 * Reads an OOXML spreadsheet package into a workbook.
 */
public interface XlsxImporter {

	/**
	 * @return true when the package was read
	 */
	boolean doImport();

	/**
	 * @return what the package holds and could not be read
	 */
	List<?> getUnSupportedList();
}
