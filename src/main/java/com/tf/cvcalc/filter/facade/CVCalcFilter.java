package com.tf.cvcalc.filter.facade;

import com.tf.cvcalc.doc.ShapeModel;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.dex.CVLoaderFactory;
import com.tf.cvcalc.doc.dex.ImportInfo;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.filter.CVSVMark;
import com.tf.cvcalc.filter.txt.CVTxtLoader;
import com.tf.cvcalc.filter.txt.TextFileDataSetter;
import com.tf.cvcalc.filter.txt.TextImportDelimitInfo;
import com.tf.cvcalc.filter.txt.TextImportInfo;
import com.tf.cvcalc.filter.util.CVFilterUtility;
import com.tf.cvcalc.filter.xls.CVXlsLoader;
import com.tf.cvcalc.filter.xlsx.CVXlsxLoader;
import com.tf.io.FilePath;
import com.tf.spreadsheet.filter.ImportFilter;
import com.seltatec.io.BinarySource;
import com.seltatec.io.RoBinary;

import java.awt.Rectangle;

/**
 * Factory for the calc filter's loaders and text import helpers.
 */
public class CVCalcFilter implements CVLoaderFactory{

	private static CVCalcFilter instance = null;

	private CVCalcFilter() {
	}

	/**
	 * Creates the single instance on first use. Locking on the class keeps two threads that call
	 * this at the same time from building two instances.
	 */
	public static CVCalcFilter getInstance() {
		synchronized (CVCalcFilter.class) {
			if (instance == null) {
				instance = new CVCalcFilter();
			}
		}
		return instance;
	}

	@Override
	public ImportInfo createTextImportDelimitInfo(int filterType) {
		// Filter type 211 checks only the comma box, and every other type checks only the tab box.
		// Delimited mode is always on.
		TextImportInfo ret = new TextImportDelimitInfo();
		// 211: comma separated text
		if (filterType == 211) {
			ret.isTabChecked = false;
			ret.isCommaChecked = true;
		} else {
			ret.isTabChecked = true;
			ret.isCommaChecked = false;
		}
		ret.isDelimitDataType = true;
		return ret;
	}

	@Override
	public Object createTextFileDataSetter(Workbook book, ImportInfo importInfo,
			FilePath outputFile) {
		TextFileDataSetter ret = new TextFileDataSetter(book, (TextImportInfo) importInfo, outputFile);
		return (Object) ret;
	}

	/**
	 * Check a fileBytes is a supported file and gets the filter type.
	 * @param ext file extension
	 * @param in streaming input
	 * @param session binary source
	 * @return -1 : no supported type
	 *         others : supported type
	 */
	@Override
	public int getFilterTypeByRoBinary(String ext, RoBinary in, BinarySource session) {
		try {
			// A RuntimeException during detection is not passed on. A name that isTemplateFile
			// accepts still maps to 201, and anything else returns -1, meaning unsupported.
			return CVFilterUtility.getFilterID(ext, in, session);
		}
		catch (RuntimeException e) {
			if (CVFilterUtility.isTemplateFile(ext)) {
				return 201;
			}
			return -1;
		}
	}

	@Override
	public ImportFilter.Loader createCVXlsLoader(Workbook book, BinarySource session) {
		return new CVXlsLoader(book, session);
	}

	/**
	 * Creates a new CVXlsxLoader.
	 *
	 * @param book book in which loaded model will be.
	 * @param session Binary source
	 * @return a new CVXlsxLoader.
	 */
	@Override
	public ImportFilter.Loader createCVXlsxLoader(Workbook book, BinarySource session) {
		// The xlsx flag is set on the book before the loader is built with it.
		book.isXlsx = true;
		return new CVXlsxLoader(book, session);
	}

	@Override
	public ImportFilter.Loader createCVTxtLoader(Workbook book, BinarySource session, boolean isCSV) {
		// The separator chosen here also decides the export type.
		// CVTxtLoader.getPreferredExportFilterID returns 263 only for exactly "\t".
		if (isCSV) {
			return new CVTxtLoader(book, CVSVMark.COMMA_SEPARATOR, session);
		} else {
			return new CVTxtLoader(book, "\t", session);
		}
	}

	/**
	 * Returns a sheet model created from a sheet.
	 *
	 * @param sheet sheet to use
	 * @param range  range to import
	 * @return a sheet model created from the sheet.
	 */
	public ShapeModel sheetToModel(Sheet sheet, Rectangle range) {
		return CVFilterUtility.sheetToModel(sheet, range);
	}

	/**
	 * Check whether file name is a template file extension or not.
	 *
	 * @param fileName file name
	 * @return true: file name is a template file extension, false: is not
	 */
	public boolean isTemplateFile(String fileName) {
		return CVFilterUtility.isTemplateFile(fileName);
	}
}
