package com.tf.cvcalc.doc.dex;

import com.tf.cvcalc.doc.Workbook;
import com.tf.io.FilePath;
import com.tf.spreadsheet.filter.ImportFilter;
import com.seltatec.io.BinarySource;
import com.seltatec.io.RoBinary;

/**
 * Factory that creates loaders for xls, xlsx and txt documents.
 */
public interface CVLoaderFactory {

    /**
     * get a suitable type constant for the document.
     * 
     * @param sFilename filename, use if could not detect.
     * @param robChk a binary object pointing document.
     * @param src binary source of the document.
     */
    int getFilterTypeByRoBinary(String sFilename, RoBinary robChk, BinarySource src);

    /** creates a txt import info. */
    ImportInfo createTextImportDelimitInfo(int delimiterType);

    /**
     * Create a proper data importer object.
     * 
     * @param doc
     *            document to import
     * @param iInfo
     *            import info.
     * @param filePath
     *            file path
     * @return A importer object.
     */
    Object createTextFileDataSetter(Workbook doc, ImportInfo iInfo, FilePath filePath);

    /**
     * Create a Xls loader.
     * 
     * @param doc
     *            document object.
     * @param source
     *            binary
     */
    ImportFilter.Loader createCVXlsLoader(Workbook doc, BinarySource source);

    /**
     * Create a Xlsx loader.
     * 
     * @param doc
     *            document object.
     * @param source
     *            binary
     */
    ImportFilter.Loader createCVXlsxLoader(Workbook doc, BinarySource source);

    /**
     * Create a text loader.
     * 
     * @param doc
     *            document object.
     * @param source
     *            binary
     * @param isCSV
     *            whether the text is comma-separated (else tab-separated).
     */
    ImportFilter.Loader createCVTxtLoader(Workbook doc, BinarySource source, boolean isCSV);

}
