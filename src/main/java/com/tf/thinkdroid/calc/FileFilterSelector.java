/*
 * Picks an import loader for a workbook source. createFilter asks the subclass's createLoader for
 * the requested format; when that yields null, it returns a CandidateFilter that tries formats
 * 201, 203 and 211 in that order. The candidate passes the caller's filter context to each trial
 * loader and keeps the first one whose doFilter succeeds. That loader then answers the
 * unsupported-list and export-filter queries. setFileFilterContext must be called before doFilter,
 * because the text formats read the context's source.
 */
package com.tf.thinkdroid.calc;

import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.dex.ImportFactory;
import com.tf.cvcalc.doc.dex.ImportInfo;
import com.tf.spreadsheet.filter.ConversionException;
import com.tf.spreadsheet.filter.FileFilterContext;
import com.tf.spreadsheet.filter.ImportFilter;
import com.seltatec.io.BinarySource;

import java.io.IOException;
import java.util.List;

public abstract class FileFilterSelector {
	private final class CandidateFilter implements ImportFilter.Loader {
		private ImportFilter.Loader loader;

		private FileFilterContext fileFilterContext;

		private Workbook book;

		private BinarySource input;

		@SuppressWarnings("unused")
		private String fileName;

		private int[] formatIds;

		public CandidateFilter(Workbook book, BinarySource input, String fileName, int[] formats) {
			this.book = book;
			this.input = input;
			this.fileName = fileName;
			this.formatIds = formats;
		}

		@Override
		public boolean doFilter() {
			// 필터가 적용되는 모든 포맷을 시도해 볼 수 있도록 함
			for (int format : formatIds) {
				// Text formats need a delimiter setup first: an import control built from the
				// context source is stored in the context before the loader runs.
				if (format == 211 || format == 212) {
					ImportInfo txtImportInfo = ImportFactory.getInstance().createTextImportDelimitInfo(format);
					if (txtImportInfo != null) { 
						fileFilterContext.putAttribute("importControl", ImportFactory.getInstance().createTextFileDataSetter(book, txtImportInfo, fileFilterContext.source));
					}
				}

				ImportFilter.Loader ldr = createLoader(book, input, format);
				if (ldr != null) {
					ldr.setFileFilterContext(fileFilterContext);
					try {
						if (ldr.doFilter()) {
							loader = ldr;
							return true;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// Reached when no format loads, including when every attempt failed with an
			// IOException, which is only printed.
			throw new ConversionException(2);
		}

		@Override
		public List<?> getUnSupportedList() {
			return loader == null ? null : loader.getUnSupportedList();
		}

		@Override
		public int getPreferredExportFilterID() {
			// Before a loader has succeeded, the fixed value -4444 is reported instead of
			// delegating.
			return loader == null ? -4444 : loader.getPreferredExportFilterID();
		}

		@Override
		public void setFileFilterContext(FileFilterContext context) {
			this.fileFilterContext = context;
		}

		@Override
		public Workbook getBook() {
			return book;
		}
	}

	public final ImportFilter.Loader createFilter(BinarySource input, int format, String fileName, Workbook wb) {
		ImportFilter.Loader loader = createLoader(wb, input, format);
		if (loader != null) {
			return loader;
		}

		int[] formats = { 201, 203, 211 };
		return new CandidateFilter(wb, input, fileName, formats);
	}

	protected abstract ImportFilter.Loader createLoader(Workbook book, BinarySource input, int format);
}
