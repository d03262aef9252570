/*
 * Each method builds an importer for one part from the workbook, the package file and the
 * BinarySource; the importers returned do their work in doImport.
 */
package com.tf.spreadsheet.dex;

import com.tf.cvcalc.doc.filter.xlsx.exception.PartNotFoundException;
import com.tf.io.TfIoFile;
import com.tf.spreadsheet.doc.Sheet;
import com.tf.spreadsheet.doc.Workbook;
import com.seltatec.io.BinarySource;

/**
 * Makes the importers of the parts of an OOXML spreadsheet package.
 */
public interface ImporterFactory {

	XlsxImporter createCVXlsxImporter(Workbook book, TfIoFile inputFile, BinarySource session)
			throws PartNotFoundException;

	/**
	 * Each method may throw PartNotFoundException, which callers must catch or declare.
	 */
	ThemeImporter createThemeImporter(TfIoFile inputFile, String anchor, Workbook book,
			BinarySource session) throws PartNotFoundException;

	ChartImporter createDrawingMLChartImporter(Workbook book, TfIoFile inputFile, String anchor,
			Sheet sheet, BinarySource session) throws PartNotFoundException;
}
