/*
 * Loads a delimited text file into the single sheet of a workbook. The constructor resets the book
 * to one sheet and keeps its active sheet. setFileFilterContext must run before doFilter, because
 * it supplies the bytes and an optional TextFileDataSetter. open decodes the bytes with the
 * MetricsProvider encoding. It then either hands the sheet to the data setter or parses the text
 * itself: readRow joins the physical lines of each quoted multi-line field, and CVSVTokenizer
 * splits each row into cells. Progress is reported as loadingBuf against the byte size.
 */
package com.tf.cvcalc.filter.txt;

import com.tf.base.TFLog;
import com.tf.common.i18n.LocaleEncoding;
import com.tf.common.i18n.LocaleProvider;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.filter.CVBufferedReader;
import com.tf.cvcalc.filter.CVSVMark;
import com.tf.cvcalc.filter.CVSVTokenizer;
import com.tf.cvcalc.filter.IProgressCheckable;
import com.tf.spreadsheet.doc.MetricsProvider;
import com.tf.spreadsheet.filter.ConversionException;
import com.tf.spreadsheet.filter.FileFilterContext;
import com.tf.spreadsheet.filter.LossInfo;
import com.tf.spreadsheet.filter.ImportFilter;
import com.seltatec.io.RoBinary;
import com.seltatec.io.BinarySource;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;

public class CVTxtLoader extends CVSVMark implements IProgressCheckable, ImportFilter.Loader {

    //session in track
    private BinarySource   session = null;

	/** Binary data of this file */
    private RoBinary m_bytes = null;

	private CVBufferedReader m_bufferedReader;
	protected Sheet m_sheet;

	protected Workbook m_book;

	private String m_strSeparator;            //delim separator

	/** the import settings chosen in the text import dialog, or null */
	private TextFileDataSetter m_dataSetter;
	
    /**
     * Progress counter added to in openText and returned by getProgressValue.
     */
    private int loadingBuf;
    
	public CVTxtLoader(Workbook book, String strSeparator, BinarySource session) {
		this.session = session;
		m_book = book;
		book.setSheetCount(1);
		m_book.initSheets();
		m_sheet = m_book.getActiveSheet();
		m_strSeparator = strSeparator;
	}

	public final void open() {
		try {

			MetricsProvider mp = MetricsProvider.getInstance();
			// A missing encoding is filled from the current locale and stored back in the shared
			// MetricsProvider, so later loads reuse it.
			if (mp.encoding == null) {
				mp.encoding = LocaleEncoding.forLocale(LocaleProvider.getLocale()).charsetName;
			}
			String encoding = mp.encoding;
			// If the locale gives no charset either, the platform default charset is used.
			String strCharSet = encoding == null ? Charset.defaultCharset().name() : encoding;

			// m_bytes must already be set by setFileFilterContext, or this dereference fails.
			m_bufferedReader = new CVBufferedReader(new InputStreamReader(m_bytes.getInputStream(), strCharSet));
			setSheetName();

			//Resize m_sheet to avoid one cell by one ensuring.
			m_sheet.ensureSize(0, 1000);
			// When import settings were supplied, they fill the sheet instead of this class's own
			// tokenizing.
			if (m_dataSetter != null) {
				// the delimiters, qualifier and columns chosen for the import
				m_dataSetter.setCelldata(m_sheet, 0, 0, true);
			} else {
				openText();
			}

			//Called after processing is finished.
			m_sheet.finish();

		} catch (IOException e) {
			TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
			// Read failures surface as conversion error code 3, the same code setFileFilterContext
			// uses when reading the session fails.
			throw new ConversionException(3, null, e);
		}
	}

	private void setSheetName() {
		m_sheet.setName("Sheet");
	}

	private void openText() throws IOException {

		int row = 0;

		String rowStr = readRow();
		// Rows past the workbook's maximum row are not read.
		while (rowStr != null && row <= m_book.getMaxRow()) {

			CVSVTokenizer cvsvt;

			cvsvt = new CVSVTokenizer(rowStr, m_strSeparator);

			Object tokens[] = cvsvt.getTokens();

			for (int col = 0; col < tokens.length; col++) {
				String strData = (String)tokens[col];

				// Empty or whitespace-only fields leave their cell unset.
				if (strData != null && !strData.trim().equals("")) {
					setCellDataThrowable(row, col, strData);
				}
				
				loadingBuf += rowStr.length();
			}
			rowStr = readRow();
			// The row index counts logical rows, so a quoted field spanning several lines still
			// fills one row.
			row++;
		}
	}

	/*
	 * Reads one row, joining following lines while a quoted field stays open.
	 * @return the row text, or null at the end of input
	 */
	private String readRow() throws IOException {

		String lineStr = m_bufferedReader.readLine();
		String rowStr = lineStr;
		boolean isEnd = false;

		while (lineStr != null) {
			// A separator followed by a quote marks an opened quoted field; with "," the line a,"b
			// gives 1 here and 2 for the last quote, so the field is still open.
			int iOpenBracket = lineStr.lastIndexOf(m_strSeparator + "\"");
			int iEndBracket = lineStr.lastIndexOf("\"");
			if (iOpenBracket != -1) {
				// A quote further on closes the field: a,"b" gives 4 > 1 + 1, so the row is
				// complete.
				if (iEndBracket > (iOpenBracket + 1)) {
					break;
				}
				lineStr = m_bufferedReader.readLine();
				if (lineStr != null) {
					// Joined with "\n", so the line break is kept inside the field text.
					rowStr += "\n" + lineStr;
				}
			} else if (iEndBracket == 0 && !isEnd) {
				lineStr = m_bufferedReader.readLine();
				if (lineStr != null) {
					rowStr += "\n" + lineStr;
				}
			} else if (iEndBracket == -1 && !isEnd) {
				break;
			} else if (iEndBracket == -1 && isEnd) {
				lineStr = m_bufferedReader.readLine();
				if (lineStr != null) {
					rowStr += "\n" + lineStr;
				}
			} else {
				break;
			}
			// After the first pass, each check looks only at the newest line, treated as a
			// continuation.
			isEnd = true;
		}
		return rowStr;
	}
	protected void setCellDataThrowable(int row, int col, String value) {
		m_sheet.setCell(row, col, m_book.createValue(value), (short) 0);
	}

	@Override
	public Workbook getBook() {
		return m_book;
	}

	@Override
	public boolean doFilter() {
		open();
		return true;
	}

	@Override
	public List getUnSupportedList() {
		return null;
	}

	public LossInfo[] getStaticLossList() {
		return null;
	}

	public LossInfo[] getDynamicLossList() {
		return null;
	}

	@Override
	public int getProgressMax() {
		// Before the bytes are known, the progress range is empty.
		if(m_bytes == null) {
			return 0;
		}
		return m_bytes.getSize();
	}

	@Override
	public int getProgressMin() {
		return 0;
	}

	@Override
	public int getProgressValue() {
		return this.loadingBuf;
	}

	public List getCriticalUnSupportedList() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.tf.spreadsheet.filter.ImportFilter.Loader#getPreferredExportFilterID()
	 */
	@Override
	public int getPreferredExportFilterID() {
		// A tab-separated loader prefers 263; any other separator gives 262.
		if (m_strSeparator.equals("\t")){
			return 263;
		} else {
			return 262;
		}
	}

	/* (non-Javadoc)
	 * @see com.tf.spreadsheet.filter.ImportFilter.Loader#setFileFilterContext(com.tf.spreadsheet.filter.FileFilterContext)
	 */
	@Override
	public void setFileFilterContext(FileFilterContext context) {
		// The bytes in the context take priority; the session is read only when they are absent.
		m_bytes = context.bytes;
		Object control = context.getAttribute("importControl");
		// The importControl attribute is used only when it is a TextFileDataSetter; anything else
		// is ignored.
		if (control instanceof TextFileDataSetter) {
			m_dataSetter = (TextFileDataSetter) control;
		}
		if(m_bytes == null){
			if(context.source == null){
				// With neither bytes nor a source there is nothing to load, which gives conversion
				// error code 2.
				throw new ConversionException(2);
			}
			try {
				m_bytes = session.getRoBinary();
			} catch (IOException e) {
				throw new ConversionException(3, null, e);
			}
		}
	}

	/**
	 * Accessor to m_bytes
	 * @return Returns the m_bytes.
	 */
	public RoBinary getBytes() {
		return m_bytes;
	}
}
