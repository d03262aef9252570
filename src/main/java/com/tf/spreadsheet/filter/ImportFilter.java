/*
 * Declares the loader contract for reading a file into a Workbook. The caller supplies the
 * context, runs doFilter, and then asks the loader for the book, the content it could not read,
 * and the export format it prefers.
 */
package com.tf.spreadsheet.filter;

import com.tf.spreadsheet.doc.Workbook;

import java.io.IOException;
import java.util.List;

/**
 * The filters that read a file into a workbook.
 */
public interface ImportFilter {

	/**
	 * Reads one file into its book. setFileFilterContext runs before doFilter.
	 */
	interface Loader {

		void setFileFilterContext(FileFilterContext context);

		/**
		 * @return true when the file was read into the book
		 */
		boolean doFilter() throws IOException;

		/**
		 * @return what the file holds and the loader could not read, or null
		 */
		List<?> getUnSupportedList();

		/**
		 * @return the id of the format in which the book is best saved
		 */
		int getPreferredExportFilterID();

		/**
		 * The book that doFilter reads the file into.
		 */
		Workbook getBook();
	}
}
