package com.tf.cvcalc.filter.xlsx.reader;

import com.tf.cvcalc.doc.filter.xlsx.exception.PartNotFoundException;
import com.tf.io.TfIoFile;
import com.tf.spreadsheet.doc.Sheet;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.dex.ChartImporter;
import com.seltatec.io.BinarySource;

/**
 * Reads a DrawingML chart part (xl/charts/chartN.xml) of a sheet.
 */
public class DrawingMLChartImporter2 extends XMLPartImporter implements ChartImporter {

	final Workbook book;

	final Sheet sheet;

	public DrawingMLChartImporter2(Workbook book, TfIoFile inputFile, String anchor, Sheet sheet,
			BinarySource session) throws PartNotFoundException {
		super(null, inputFile, anchor, session);
		this.book = book;
		this.sheet = sheet;
	}

	@Override
	public boolean doImport() {
		return parsePart();
	}

	@Override
	protected TagAction createTagAction(String start) {
		return null;
	}

	@Override
	protected void initTagActions() {
	}
}
