package com.tf.thinkdroid.calc;

import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.filter.facade.CVCalcFilter;
import com.tf.spreadsheet.filter.ImportFilter;
import com.seltatec.io.BinarySource;

public final class CalcFilterSelector extends FileFilterSelector {
	@Override
	public final ImportFilter.Loader createLoader(Workbook book, BinarySource input, int format) {
		// Some format IDs share a loader. An unlisted format returns null, so the base class falls
		// back to its candidate list.
		switch (format) {
		case 203:
		case 205:
			return CVCalcFilter.getInstance().createCVXlsxLoader(book, input);
		case 201:
		case 202:
			return CVCalcFilter.getInstance().createCVXlsLoader(book, input);
		case 211:
			return CVCalcFilter.getInstance().createCVTxtLoader(book, input, true);
		case 212:
			return CVCalcFilter.getInstance().createCVTxtLoader(book, input, false);
		default:
			return null;
		}
	}
}
