/*
 * Finds a file's filter id from its path and, when the path names a regular file, from its bytes,
 * handing both to CVFilterUtility.
 */
package com.tf.spreadsheet.filter;

import com.tf.cvcalc.filter.util.CVFilterUtility;
import com.seltatec.io.RoBinary;

import java.io.File;

/**
 * The filter id of a spreadsheet file on disk, by its name and content, as the viewer's loader
 * finds it (CVFilterUtility.getFilterID).
 */
public final class FileTypeDetector {

	private FileTypeDetector() {
	}

	/**
	 * @return 201 xls, 203 xlsx, 211 csv ... (SpreadsheetFilterUtil), or -1 for another file
	 */
	public static int detect(String path) {
		File file = new File(path);
		// Only a regular file has its bytes read. A directory or a missing path passes null bytes
		// to getFilterID.
		return CVFilterUtility.getFilterID(path, file.isFile() ? RoBinary.fromFile(file) : null, null);
	}
}
