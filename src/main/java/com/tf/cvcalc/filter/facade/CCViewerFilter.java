/*
 * Factory that the spreadsheet import code asks for the viewer's own xlsx, theme and DrawingML
 * chart importers, handing back one shared instance through getInstance. Each create method builds
 * a new importer from the workbook, input file, anchor, sheet and session it is given. The factory
 * itself holds no state besides the singleton.
 */
package com.tf.cvcalc.filter.facade;

import com.tf.cvcalc.doc.filter.xlsx.exception.PartNotFoundException;
import com.tf.cvcalc.filter.xlsx.reader.CVThemeImporter2;
import com.tf.cvcalc.filter.xlsx.reader.CVXlsxImporter;
import com.tf.cvcalc.filter.xlsx.reader.DrawingMLChartImporter2;
import com.tf.io.TfIoFile;
import com.tf.spreadsheet.dex.ChartImporter;
import com.tf.spreadsheet.dex.ImporterFactory;
import com.tf.spreadsheet.dex.ThemeImporter;
import com.tf.spreadsheet.dex.XlsxImporter;
import com.tf.spreadsheet.doc.Sheet;
import com.tf.spreadsheet.doc.Workbook;
import com.seltatec.io.BinarySource;

public class CCViewerFilter implements ImporterFactory {

	// singleton instance
	private static CCViewerFilter instance = null;

	private CCViewerFilter() {
	}

	public static CCViewerFilter getInstance() {
		// The null check and the construction sit under the class lock, so concurrent first
		// callers do not each build their own instance.
		synchronized (CCViewerFilter.class) {
			if (instance == null) {
				instance = new CCViewerFilter();
			}
		}
		return instance;
	}

	/**
	 * Each call returns a fresh importer; nothing is cached between calls.
	 */
	@Override
	public XlsxImporter createCVXlsxImporter(Workbook book, TfIoFile inputFile,
			BinarySource session) throws PartNotFoundException {
		return new CVXlsxImporter(book, inputFile, session);
	}

	@Override
	public ThemeImporter createThemeImporter(TfIoFile inputFile,
			String anchor, Workbook book, BinarySource session)
			throws PartNotFoundException {
		return new CVThemeImporter2(inputFile, anchor, book, session);
	}

	@Override
	public ChartImporter createDrawingMLChartImporter(Workbook book,
			TfIoFile inputFile, String anchor, Sheet sheet, BinarySource session)
			throws PartNotFoundException {
		return new DrawingMLChartImporter2(book, inputFile, anchor, sheet, session);
	}

}
