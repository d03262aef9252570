/*
 * Maps a numeric format code to a workbook loader from the import factory. Codes 203 and 205 give
 * the XLSX loader, 201 and 202 the Xls loader, and 211 and 212 the text loader with its flag true
 * or false.
 */
package com.tf.thinkdroid.calc;

import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.dex.ImportFactory;
import com.tf.spreadsheet.filter.ImportFilter;
import com.seltatec.io.BinarySource;

public final class CalcFilterSelector extends FileFilterSelector {
	@Override
	public final ImportFilter.Loader createLoader(Workbook book, BinarySource input, int format) {
		switch (format) {
		case 203:
		case 205:
			return ImportFactory.getInstance().createCVXlsxLoader(book, input);
		case 201:
		case 202:
			return ImportFactory.getInstance().createCVXlsLoader(book, input);
		case 211:
			return ImportFactory.getInstance().createCVTxtLoader(book, input, true);
		case 212:
			return ImportFactory.getInstance().createCVTxtLoader(book, input, false);
		default:
			// An unknown code yields null, which makes FileFilterSelector.createFilter fall back
			// to probing candidate formats.
			return null;
		}
	}
}
