package com.tf.cvcalc.filter.txt;

import com.tf.base.TFLog;
import com.tf.common.i18n.LocaleProvider;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.DocUtil;
import com.tf.cvcalc.filter.ExternalDataSizeGetter;
import com.tf.cvcalc.filter.ExternalImportOverRangeException;
import com.tf.io.FileLocker;
import com.tf.io.FilePath;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.format.DateFormatSymbols;
import com.tf.spreadsheet.doc.format.FormatParser;
import com.tf.spreadsheet.doc.format.CellFormat;
import com.tf.spreadsheet.doc.format.FormatInput;
import com.tf.spreadsheet.doc.formula.FormulaException;
import com.tf.spreadsheet.doc.formula.FormulaParser;
import com.tf.spreadsheet.doc.util.CharUtil;
import com.tf.spreadsheet.doc.util.NumberParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads delimited or fixed-width text data, from a file or from given lines, and sets it to the cells of a sheet.
 */
public class TextFileDataSetter implements ExternalDataSizeGetter
{
	/**
	 * The file which is read.
	 */
	private FilePath xfile;

	/**
	 * The number of the current line in the file.
	 */
	private int readLineCnt = 1;

	private short dateFormatIndex = 0;
	private NumberParser numberParser = new NumberParser();
	private boolean isParsedNumber;
	/**
	 * Set by applyDateFormat and read afterwards by setCellDataThrowable for the same cell.
	 */
	CellFormat cellformat = null;	// This value keeps the value of interim cellformat.

	/**
	 * The options of the text import.
	 */
	private TextImportInfo textInfo;

	private BufferedReader reader;

	private String[] strResult;

	protected Sheet sheet;

	private boolean isMaxBoundsOver;

	/**
	 * Qualifier state of getDelimiters, switched by isFindSelectedDel.
	 */
	private boolean isTextFix;

	public TextFileDataSetter(Workbook wb, TextImportInfo textInfo, FilePath xfile) {
		this.textInfo = textInfo;
		this.xfile = xfile;
		initDefaultDateFormatStr(wb);
	}

	public TextFileDataSetter(Workbook wb, TextImportInfo textInfo, String[] strResult) {
		this.textInfo = textInfo;
		this.strResult = strResult;
		initDefaultDateFormatStr(wb);
	}
	
	public FilePath getXfile(){
		return xfile;
	}
	
	/***
	 * Opens the input stream of the file and makes the reader.
	 * 
	 * @param xfile the file to read
	 */
	private void initReader(FilePath xfile) {
		InputStream reader_fileIS = null;
		try {
			reader_fileIS = FileLocker.openInput(xfile);
			InputStreamReader reader_streamReader = new InputStreamReader(reader_fileIS, textInfo.charsetStr);
			reader = new BufferedReader(reader_streamReader);
		} catch (IOException e) {
			TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
			if (reader_fileIS != null) {
				try {
					reader_fileIS.close();
				} catch (IOException ce) {
					TFLog.trace(TFLog.Category.CALC, ce.getMessage(), ce);
				}
			}
		}
	}

	/**
	 * Sets the text data to the sheet.
	 * 
	 * @param sheet The sheet will be target for text file data.
	 * @param initRowCount the first row of the data
	 * @param initColCount the first column of the data
	 * @param isCanceled if true, data beyond the sheet's bounds throws no exception
	 * @return the area of the data
	 * @throws ExternalImportOverRangeException if the data goes beyond the sheet's bounds
	 */
	public CellArea setCelldata(Sheet sheet, int initRowCount, int initColCount, boolean isCanceled) {
		CellArea cellArea = null;
		
		try {
			// set the sheet
			this.sheet = sheet;
			
			// init the reader with the new file
			if (xfile != null) {
				// In file mode the sheet takes the file's name. The date format index is then
				// recomputed from the sheet's own workbook.
				this.sheet.setName(DocUtil.toSheetName(xfile.getName()));
				reader = null;
				initReader(xfile);
				if (reader == null) {
					return null;
				}
				initDefaultDateFormatStr(sheet.getWorkbook());
			}
			
			// exit the method if we can't export
			if (textInfo.startRow > sheet.getWorkbook().getMaxRow()) {
				return null;
			}

			// export the data
			if (textInfo instanceof TextImportDelimitInfo) {
				cellArea = setCellDataDelimiter(initRowCount, initColCount);
			} else {
				cellArea = setCellDataFixed(initRowCount, initColCount);
			}

			if (!isCanceled && isMaxBoundsOver) { // if the data went beyond the sheet's bounds
				throw new ExternalImportOverRangeException(cellArea);
			}
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
			}
		}
		
		return cellArea;
	}
	
	/**
	 * Looks up the index of the default date format.
	 */
	private void initDefaultDateFormatStr(Workbook wb) {
		DateFormatSymbols dateFormat = new DateFormatSymbols(LocaleProvider.getLocale());
		String dateFormatStr = dateFormat.dateFormatStrings[0];
		// Without a workbook or number formats the index stays 0.
		if(wb==null || wb.numberFormats==null){
			dateFormatIndex=0;
		}else{
			dateFormatIndex=wb.numberFormats.getFormatIndex(dateFormatStr);
		}
	}

	/**
	 * Reads the delimited text and sets the cell data.<br>
	 * Delimiters between text qualifiers are part of the text, and a doubled qualifier is kept as one qualifier
	 * character. If consecutive delimiters are treated as one, a repeated delimiter makes no empty cell.
	 * 
	 * @return The markup range.
	 */
	private CellArea setCellDataDelimiter(int rowCount, int colCount) {
		TextImportDelimitInfo tempInfo = (TextImportDelimitInfo) textInfo;
		ArrayList<TextImportInfo.TextColInfo> TCInfo = tempInfo.getTextColInfo(); // the format of each column
	
		StringBuilder buf = new StringBuilder(0);
		try {
			int colCountOrg = colCount; // keep the values for countinuous
			int rowCountOrg = rowCount; // keep the values for countinuous
			int tempMaxColCount = colCountOrg;
			
			// A null reader means the setter was built with given lines instead of a file.
			if (reader != null) { // read the text from the file
				readLine(); // skip the lines before the start row
				
				//read until meet EOF
				int c;
				char prevChar = 0; // the previous character
				int isOpenTextFixCombo = 0; // 0:close, 1:open
				int prevTmp = -1;
				int cntCol = 0; // index of the column information
				
				while((c=reader.read()) != -1){
					
					if(TCInfo.size() <= cntCol){
						// if column information is smaller than the list, add new column information - the empty side column
						tempInfo.addTextInfo(1);
					}
					
					if (tempInfo.selectedTextFixCombo != null && c==tempInfo.selectedTextFixCombo.charAt(0)) { // text qualifier
						// A doubled qualifier appends one qualifier character, and the state still
						// flips, so "a""b" yields a"b. The first quote opens, the second closes,
						// the third is kept and reopens, and the fourth closes.
						if (prevChar == c) { 	// a doubled qualifier is kept as one qualifier character
							buf.append((char)c);
						}
						
						isOpenTextFixCombo ^= 1; 	// open/close is changed. Delimiters in the open state
												// are part of the text.
					}

					// if it isn't the text and it is the delimiter, it will be the field
					if(isOpenTextFixCombo==0 &&
						((tempInfo.isSpaceChecked && c==' ')||
						(tempInfo.isCommaChecked && c==',')||
						(tempInfo.isSemicolonChecked && c==';')||
						(tempInfo.isTabChecked && c=='\t')||
						(tempInfo.getEtcStr() != null && c==tempInfo.getEtcStr().charAt(0))))
					{		

						// Keeps the column information one entry ahead of the current field, so it
						// can be read at the next delimiter or line end.
						if(TCInfo.size() == cntCol + 1){ // add the information of the next column
							TCInfo.add(tempInfo.new TextColInfo());
						}
						
						// Format 3 marks a skipped column. cntCol advances but colCount does not,
						// so the next kept column takes this sheet column.
						if (TCInfo.get(cntCol) != null && TCInfo.get(cntCol).format==3) {
							// skipped column: ignore its data.
							buf.delete(0, buf.length()); // set buff to "" for following data read.
							cntCol++;
						}
						else {
							// consecutive delimiters are treated as one
							if (tempInfo.isAsOneChecked) {
								// Only a repeat of the same delimiter character is merged. With
								// comma and tab both selected, ",\t" still leaves an empty column.
								if (prevTmp==c) {
									// the same delimiter again makes no new cell
									buf.delete(0, buf.length());
								}
								else {
									setCellData(buf.toString(), TCInfo.get(cntCol), colCount, rowCount);
									buf.delete(0, buf.length());
									colCount++;
									cntCol++;
								}
							}		
							else {
								setCellData(buf.toString(), TCInfo.get(cntCol), colCount, rowCount);
								buf.delete(0, buf.length());
								colCount++;
								cntCol++;
							}		
						}							
					}
					else if(c=='\n'){ // if it is the newline, it adds row value and initialize column value
						readLineCnt++;
						if (TCInfo.get(cntCol) == null || TCInfo.get(cntCol).format!=3) {
							setCellData(buf.toString(), TCInfo.get(cntCol), colCount, rowCount); // skipped columns are not set
						}
						buf.delete(0, buf.length());
						rowCount++;
						tempMaxColCount = Math.max(tempMaxColCount, colCount);
						colCount = colCountOrg;
						cntCol = 0;
					}
					else if(c=='\r'){ // if it is newline, it adds row value and initialize column value
						/*
						* If there is the newline. Check \r or \n, and \r is the real one,
						* but you should check if there is \n behind \r if it is the real one
						*/
						readLineCnt++;		
						
						// Reads one character ahead so that "\r\n" ends only one row.
						reader.mark(1);
						int tmp = reader.read();
						if (TCInfo.get(cntCol) == null || TCInfo.get(cntCol).format!=3) {
							setCellData(buf.toString(), TCInfo.get(cntCol), colCount, rowCount); // skipped columns are not set
						}
						
						buf.delete(0, buf.length());
						rowCount++;
						tempMaxColCount = Math.max(tempMaxColCount, colCount);
						
						if (tmp!=10)	/*\r일 경우*/
							reader.reset();
						colCount = colCountOrg;
						cntCol = 0;
					}
					else { // otherwise, save the character
						if (tempInfo.selectedTextFixCombo == null 	// normal case or,
								|| ((tempInfo.selectedTextFixCombo != null) &&
									( c != tempInfo.selectedTextFixCombo.charAt(0)))) {
							// the text qualifier itself is not saved
						
							buf.append((char)c);
						}
					}	
					
					prevChar = (char)c;
					prevTmp = c;
				}
				
				// set the last field
				TextImportInfo.TextColInfo lastColInfo = cntCol < TCInfo.size() ? TCInfo.get(cntCol) : textInfo.createTextColInfo();
				if (lastColInfo.format!=3) {
					setCellData(buf.toString(), lastColInfo, colCount, rowCount); // skipped columns are not set
				}
				reader.close();
			} 
			else 
			{ // read the text from the given lines
				for (int i = 0; i < strResult.length; i++) {
					
					// getDelimiters resets isTextFix, so an unclosed qualifier does not carry over
					// into the next line.
					List<String> del = getDelimiters(strResult[i]);
					
					if (del!=null && del.size()>0) {
						colCount = colCountOrg;
						
						for(int j = 0; j < del.size(); j++) 
						{
							TextImportInfo.TextColInfo columnInfo;
							if(j >= TCInfo.size()) {
								columnInfo = textInfo.createTextColInfo();
							} 
							else 
							{
								columnInfo = TCInfo.get(j);
							}

							// Skipped columns do not advance colCount, so the kept columns are
							// packed to the left.
							if(columnInfo.format != 3){ // 3: skipped column
								setCellData(del.get(j), columnInfo, colCount, rowCount);
								tempMaxColCount = Math.max(tempMaxColCount, colCount);
								colCount++;
								
							}

						}
					}
					
					rowCount++;
					
				}		
			}
			
			return new CellArea(rowCountOrg, colCountOrg, rowCount, tempMaxColCount);
		} catch (IOException e) {
			TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
		}
		
		return null;
	}
	
	private List<String> getDelimiters(String loadLine) {
		TextImportDelimitInfo tempInfo = (TextImportDelimitInfo) textInfo;
		
		List<String> res = new ArrayList<>(1);
		isTextFix = false;
		
		char[] loadLineC = loadLine.toCharArray();
		String tmpStr = new String("");
				
		for(int i = 0; i < loadLineC.length; i++) {
			// isFindSelectedDel must run for every character because it tracks the qualifier
			// state. With the operands swapped, a closing qualifier would go unseen while
			// isTextFix is true.
			if(isFindSelectedDel(loadLineC[i]) && !isTextFix) {
				if(tempInfo.isAsOneChecked) {
					// if delimiters are contiguous, do not add an empty value.
					boolean textFix = isTextFix;
					boolean nextIsDel = i + 1 < loadLineC.length && isFindSelectedDel(loadLineC[i + 1]);
					isTextFix = textFix; // the next character is checked again in its own turn
					if(nextIsDel)
						continue;
				}
				
				res.add(tmpStr);
				tmpStr = new String("");
				continue;
			}
			
			if(tempInfo.selectedTextFixCombo != null) {
				// Every qualifier character is dropped here, so unlike the stream path a doubled
				// qualifier keeps no quote.
				if(tempInfo.selectedTextFixCombo.equals(loadLineC[i] +"")){
					continue;
				}
			}
			tmpStr = tmpStr + loadLineC[i];	// characters saving
			
		} // for line
		
		// add the last value
		if(!tmpStr.equals(""))
			res.add(tmpStr);
			
		// add the whole line, if nothing was found
		if(res.size() == 0)
			res.add(loadLine);
		
		return res;
	}
	
	/**
	 * Checks whether the character is one of the selected delimiters. A text qualifier character switches
	 * {@link #isTextFix} on and off.
	 * 
	 * @param c the character to check
	 * @return true if the character is a selected delimiter
	 */
	private boolean isFindSelectedDel(char c) {
		TextImportDelimitInfo tempInfo = (TextImportDelimitInfo) textInfo;
		
		String strChar = "" + c;
		String textFix = tempInfo.selectedTextFixCombo;		
		
		if (textFix!=null) 
		{ // if it is the text qualifier, mark the text state
			if (textFix.charAt(0)==c && !isTextFix) { // the text starts
				isTextFix = true;
			}
			else if (textFix.charAt(0)==c && isTextFix) { // the text ends, set it to normal status
				isTextFix = false;
			}
		}
		
		if(tempInfo.isTabChecked && strChar.equals("\t")){ //if there are tabs
			return true;
		}else if(tempInfo.isSemicolonChecked && strChar.equals(";")){//if there are semicolons
			return true;
		}else if(tempInfo.isCommaChecked && strChar.equals(",")){//if there are commas
			return true;
		}else if(tempInfo.isSpaceChecked && strChar.equals(" ")){//if there are spaces
			return true;
		}else if(tempInfo.isEtcChecked && strChar.equals(tempInfo.getEtcStr())){
			return true;
		}
		
		
		return false;
	}

	private void readLine() {
		int startRow = textInfo.startRow;

		// readLineCnt starts at 1, so startRow 1 skips nothing and startRow 3 skips two lines. At
		// end of file readLine returns null but the count still rises, so the loop ends.
		while (reader != null && startRow>readLineCnt) {
			try {
				reader.readLine();
				readLineCnt++;
			} catch (IOException e) {
				TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
			}
		}
	}

	/**
	 * Sets one value with the given column information and applies the column format.
	 */
	private void setCellData(String data, TextImportInfo.TextColInfo textColumnInfo, int col, int row) {
		data = createAdvanceStr(data);
		data = createMinusStr(textColumnInfo, data);
		setCellDataThrowable(row, col, data, textColumnInfo);
		// setCellDataThrowable runs before setTextFormat. Its date check therefore uses the
		// dateFormatIndex left by the previous date cell, or the default one.
		setTextFormat(textColumnInfo,row,col,data);
	}

	/**
	 * Converts a number with a trailing minus (###-) to a number with a leading minus (-###).
	 */
	private String createMinusStr(TextImportInfo.TextColInfo textColumnInfo, String str) {
		
		// Date columns are left out because '-' separates date parts. "123-" becomes "-123".
		if(textInfo.minusDisplay && textColumnInfo.format!=2
				&&str.endsWith("-")&&isNumber(str.substring(0,str.length()-1).toCharArray()) != -1.0){
			str= "-"+str.substring(0,str.length()-1);
		}
		return str;
	}
	
	/**
	 * Replaces the decimal and group separators of the import with the default ones, if the result is a number.
	 */
	private String createAdvanceStr(String str) {
		boolean isNumber= true;
		// Only the first character of the decimal and group settings is used. The converted text
		// is kept only if NumberParser accepts it; otherwise the value stays unchanged.
		char decimal = textInfo.getDecimal().charAt(0);
		char group = textInfo.getGroup().charAt(0);
		StringBuilder advanced = new StringBuilder(str.length());
		for (char ch : str.toCharArray()) {
			advanced.append(ch == decimal ? NumberParser.getSymbols().decimalSeparator : ch == group ? NumberParser.getSymbols().groupingSeparator : ch);
		}
		String advancedStr = advanced.toString();
		
		try{
			NumberParser nf = new NumberParser();
			nf.parse(advancedStr.toCharArray());
			
		}catch(NumberFormatException e){
			isNumber=false;
		}
		
		if(isNumber){
			return advancedStr;
		}else{
			return str;
		}
	}

	/**
	 * Reads the fixed-width text and sets the cell data.
	 * 
	 * @param rowCount the first row of the data
	 * @param colCount the first column of the data
	 * @return markup area.
	 **/
	private CellArea setCellDataFixed(int rowCount, int colCount) {
		StringBuffer buf = new StringBuffer();
		TextImportFixedInfo tempInfo = (TextImportFixedInfo) textInfo;
		// getColChar gives the end offset of a column counted from the line start, not its width.
		// With widths 3 and 5 the ends are 3 and 8.
		int colCharLength = tempInfo.getColChar(0);

		readLine(); // skip the lines before the start row

		// if there is only one column.
		if ((reader != null) && (colCharLength == tempInfo.getColCharMaxCount())) {
			return exportOneColumn(rowCount, colCount, (TextImportInfo.TextColInfo) tempInfo.getTextColInfo().get(0));
		}else { // if it has two more colums
			int rowCountOrg = rowCount;
			
			try {
				if (reader != null) { // read the text from the file
					int readChar;

					int n = 0; // character count
					int cntCol = 0; // column index
					
					//read until meet EOF
					while((readChar=reader.read()) != -1){
						// encountered newline
						if (readChar == '\n') {
							readLineCnt++;
							if ((tempInfo.getTextColInfo().size() != 0) && 
								(((TextImportInfo.TextColInfo) tempInfo.getTextColInfo().get(cntCol)).format != 3)) 
							{
								TextImportInfo.TextColInfo textColumnInfo = (TextImportInfo.TextColInfo) tempInfo.getTextColInfo().get(cntCol);
								String tmpStrValue = createAdvanceStr(buf.toString());
								tmpStrValue = createMinusStr(textColumnInfo, tmpStrValue);
								setCellDataThrowable(rowCount, cntCol + colCount, tmpStrValue, textColumnInfo);
								setTextFormat(textColumnInfo,rowCount,cntCol + colCount,tmpStrValue);

								buf.delete(0, buf.length()); // scrap it because save ended
								// n is reset only at a newline, so it is the offset within the
								// line and is compared to cumulative end offsets.
								n = 0;
							}
							else if (tempInfo.getTextColInfo().size() == 0) {
								setCellDataThrowable(rowCount, cntCol + colCount, buf.toString(), null);
								buf.delete(0, buf.length()); // scrap it because save ended
								n = 0;
							}
							else {
								buf.delete(0, buf.length()); // skipped column: scrap its text
								n = 0;
							}

							// when there is the next row, set it
							colCharLength = tempInfo.getColChar(0);
							rowCount += 1;
							cntCol = 0; // because it moved to 0 column
						}
						else if ((readChar!='\r')&&(readChar!='\n')) {
							buf.append((char) readChar);
							n += 1;
						}
						
						// encountered the end of column
						if (n == colCharLength) {
							if ((tempInfo.getTextColInfo().size() != 0)
								&& (((TextImportInfo.TextColInfo) tempInfo.getTextColInfo().get(cntCol)).format != 3)) {
								TextImportInfo.TextColInfo textColumnInfo = (TextImportInfo.TextColInfo) tempInfo.getTextColInfo().get(cntCol);
								String tmpStrValue = createAdvanceStr(buf.toString());
								tmpStrValue = createMinusStr(textColumnInfo, tmpStrValue);
								setCellDataThrowable(rowCount, colCount + cntCol, tmpStrValue,textColumnInfo);
								setTextFormat(textColumnInfo,rowCount,cntCol + colCount,tmpStrValue);
								
								cntCol++;
								colCharLength = tempInfo.getColChar(cntCol);

								buf.delete(0, buf.length()); // scrap it because save ended
							}
							else if (tempInfo.getTextColInfo().size() == 0) {
								setCellDataThrowable(rowCount, cntCol, buf.toString(), null);
								cntCol++;
								colCharLength = tempInfo.getColChar(cntCol);

								buf.delete(0, buf.length()); // scrap it because save ended
							}
						}
					}
					// Text after the last newline still forms a last row.
					if (buf.length() > 0) {
						if ((tempInfo.getTextColInfo().size() != 0) && (((TextImportInfo.TextColInfo) tempInfo.getTextColInfo().get(cntCol)).format != 3)) {
							TextImportInfo.TextColInfo textColumnInfo = (TextImportInfo.TextColInfo) tempInfo.getTextColInfo().get(cntCol);
							String tmpStrValue = createAdvanceStr(buf.toString());
							tmpStrValue = createMinusStr(textColumnInfo, tmpStrValue);
							setCellDataThrowable(rowCount, colCount + cntCol, tmpStrValue,textColumnInfo);
							setTextFormat(textColumnInfo,rowCount,cntCol + colCount,tmpStrValue);
						} 
						else {
							setCellDataThrowable(rowCount, cntCol + colCount, buf.toString(), null);
						}
					}
					reader.close();
					// The end column is colCount plus the column count, whether or not columns
					// were skipped.
					return new CellArea(rowCountOrg, colCount, rowCount, tempInfo.getColCount() + colCount);
				} 
				else { // read the text from the given lines
					int strLen;
					int cntCol = 0; // column index
					for (int i = 0; i < strResult.length; i++) {

						if (tempInfo.getTextColInfo().size() == 0) {
							setCellDataThrowable(rowCount, cntCol, strResult[i], null);
						}
						if (colCharLength>strResult[i].length()) {
							colCharLength = strResult[i].length();
						}

						strLen = 0;
						while (strLen < strResult[i].length()) {
							if ((tempInfo.getTextColInfo().size() != 0) 
								&& (((TextImportInfo.TextColInfo) tempInfo.getTextColInfo().get(cntCol)).format != 3)) 
							{
								TextImportInfo.TextColInfo textColumnInfo = (TextImportInfo.TextColInfo) tempInfo.getTextColInfo().get(cntCol);
								String tmpStrValue;
								// When the end offset equals the maximum count, the rest of the
								// line goes into this column.
								if (colCharLength == tempInfo.getColCharMaxCount()) {
									tmpStrValue = createAdvanceStr(strResult[i].substring(strLen));
									tmpStrValue = createMinusStr(textColumnInfo, tmpStrValue);
									setCellDataThrowable(rowCount, cntCol + colCount, tmpStrValue,textColumnInfo);
									setTextFormat(textColumnInfo,rowCount,cntCol + colCount , tmpStrValue);
								}else {
									// The substring runs from the previous column end to this
									// column end. The clamp below keeps short lines from going
									// past their length.
									tmpStrValue = createAdvanceStr(strResult[i].substring(strLen, colCharLength));
									tmpStrValue = createMinusStr(textColumnInfo, tmpStrValue);
									setCellDataThrowable(rowCount, cntCol + colCount, tmpStrValue,textColumnInfo);									
									setTextFormat(textColumnInfo,rowCount,cntCol + colCount,tmpStrValue);
									
								}

								// the column end is the start of the next column
								strLen = colCharLength;
								cntCol += 1;
								colCharLength = tempInfo.getColChar(cntCol);
								if (colCharLength>strResult[i].length()) {
									colCharLength = strResult[i].length();
								}
							}
							else if (tempInfo.getTextColInfo().size() == 0) {
								break; // the whole line is already set
							}
							else { // skipped column: go to the next column
								strLen = colCharLength;
								cntCol += 1;
								colCharLength = tempInfo.getColChar(cntCol);
								if (colCharLength>strResult[i].length()) {
									colCharLength = strResult[i].length();
								}
							}
						}
						cntCol = 0;
						colCharLength = tempInfo.getColChar(0);
						rowCount += 1;
					}

					return new CellArea(rowCountOrg, colCount, rowCount, tempInfo.getColCount() + colCount);
				}
			} catch (IOException e) {
				TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
			}
		}

		return null;
	}

	/**
	 * Saves the data of a text that has only one column.
	 **/
	private CellArea exportOneColumn(int newRow, int realCol, TextImportInfo.TextColInfo textColumnInfo) {
		//read until meet the EOF
		StringBuffer buf = new StringBuffer();

		int readChar;
		try {
			int rowCount = newRow;

			int prevChar = -1;
			while ((readChar=reader.read()) != -1) {
				// "\r" or a "\n" not after "\r" ends a row, so "\r\n" gives one row.
				boolean endsRow = readChar=='\r' || (readChar=='\n' && prevChar!='\r');
				prevChar = readChar;
				if(endsRow){// a line end ends the row
					setCellDataThrowable(rowCount, realCol, buf.toString(), textColumnInfo);
					buf.delete(0, buf.length()); // scrap it because save ended
					rowCount += 1;
				}

				if (readChar == '\n' || readChar == '\r') {
					continue;
				}

				buf.append((char) readChar);
			}

			setCellDataThrowable(rowCount, realCol, buf.toString(), textColumnInfo);
			reader.close();
			return new CellArea(newRow, realCol, rowCount, realCol);
		} catch (IOException e) {
			TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
		}

		return null;
	}
	
	private void setTextFormat(TextImportInfo.TextColInfo textColumnInfo, int row, int column, String str) {
		
		// Changes a clone, so the cell's current format object is left as it is.
		CellFormat cf = (CellFormat)sheet.getWorkbook().cellFormats.get(sheet.getCell(row, column).getFormatIndex()).clone();
		
		short formatIndex;
		
		if(textColumnInfo.format == 0){ // general
			formatIndex = (short)sheet.getWorkbook().cellFormats.getIndex(cf);
		} else if(textColumnInfo.format == 1){ // text
			cf.numberFormatIndex = 49; // the text format
			formatIndex = (short)sheet.getWorkbook().cellFormats.getIndex(cf);
		} else if(textColumnInfo.format == 2){ // date
			
			if (isDateForm(str, textColumnInfo)!=-1.0) {
				String datePattern = null;
				if(textColumnInfo.dateInfo == 0)
					datePattern = "mm\"-\"dd\"-\"yyyy";
				else if(textColumnInfo.dateInfo == 1)
					datePattern = "dd\"-\"mm\"-\"yyyy";
				else if(textColumnInfo.dateInfo == 2)
					datePattern = "yyyy\"-\"mm\"-\"dd";
				else if(textColumnInfo.dateInfo == 3)
					datePattern = "mm\"-\"yyyy\"-\"dd";
				else if(textColumnInfo.dateInfo == 4)
					datePattern = "dd\"-\"yyyy\"-\"mm";
				else if(textColumnInfo.dateInfo == 5)
					datePattern = "yyyy\"-\"dd\"-\"mm";

				// This field is also read by applyDateFormat, so the pattern chosen here carries
				// over to the next date value written.
				dateFormatIndex = sheet.getWorkbook().numberFormats.getFormatIndex(datePattern);
				
				cf.numberFormatIndex = dateFormatIndex;
			} 
			formatIndex = (short)sheet.getWorkbook().cellFormats.getIndex(cf);
		} else {
			// Format codes other than 0 to 2, such as 3 for skipped, give format index 0.
			formatIndex = 0;
		}
		
		sheet.getCell(row, column).setFormatIndex(formatIndex);
	}
	
	private double applyDateFormat(TextImportInfo.TextColInfo textColumnInfo, String str, int row, int column) {
		double dateVal = -1.0;
		cellformat = (CellFormat)sheet.getWorkbook().cellFormats.get(sheet.getCell(row, column).getFormatIndex()).clone();
		
		if(textColumnInfo.format == 2){ // date
			dateVal = isDateForm(str, textColumnInfo);

			if (dateVal!=-1.0) {
				cellformat.numberFormatIndex = dateFormatIndex;
			} else
			{
				StringBuilder result =  new StringBuilder();
				
				if(textInfo.minusDisplay && str.lastIndexOf('-') != -1 && isNumber(str.toCharArray())!=-1.0)
					result.append("-").append(str.substring(0, str.length()-2));

				cellformat.numberFormatIndex = 0;
			}
		} 
		
		return dateVal;
	}

	/**
	 * Parses with the shared numberParser, whose value and formatIndex are read afterwards. -1.0
	 * means not a number unless isParsedNumber is set.
	 */
	private double isNumber(char[] strChar) {
		boolean isNumber= true;
		
		try{
			numberParser.parse(strChar);
		}catch(NumberFormatException e){
			isNumber=false;
		}
		
		isParsedNumber = isNumber;
		if(isNumber){
			return numberParser.value;
		}else{
			return -1.0;
		}
	}
	private boolean isNumber(char c) {
		if ('0' <= c &&  c <= '9') {
			return true;
		}
		else
		{
			return false;
		}
	}

	private double isDateForm(String str, TextImportInfo.TextColInfo textColumnInfo) {
		String tmp = "";

		int info = textColumnInfo.dateInfo;
		String dateformat = "";
		char[] s = str.toCharArray();

		// Only values with no letters and at least one punctuation character are tried as dates.
		// Every non-digit becomes '/', so "2020-01-31" with dateInfo 2 is parsed as yyyy/mm/dd.
		if (!isIncludeChar(s) && existSpecialChar(s)) {	
			for(short i = 0; i < s.length; i++) 
			{
				if(isNumber(s[i]))
					tmp += s[i];
				else 
					tmp += "/";
			}
			if (info == 0) {
				dateformat = "mm/dd/yyyy";
			} else if (info == 1) {
				dateformat = "dd/mm/yyyy";
			} else if (info == 2) {
				dateformat = "yyyy/mm/dd";
			} else if (info == 3) {
				dateformat = "mm/yyyy/dd";
			} else if (info == 4) {
				dateformat = "dd/yyyy/mm";
			} else if (info == 5) {
				dateformat = "yyyy/dd/mm";
			}
			// For a dateInfo outside 0 to 5 the format string stays empty.
			return isDate(tmp,dateformat);
		}else{
			return -1.0;
		}
	}

	private double isDate(String dateCheck, String format) {
		FormatInput fi = new FormatInput(dateCheck);
		double serial;
		try {
			// parse the format, then parse the data with it
			if ((serial = new FormatParser().parseValue(new FormatParser().parseFormat(format), fi, false)) == 0.0) {
				return serial;
			}
			return serial;
		} catch (Exception ex) {
			return -1.0;
		}
	}

	private boolean isIncludeChar(char[] str) {
		boolean result = false;

		for (int i = 0; i < str.length; i++) {
			if (Character.isLetter(str[i])) {
				result = true;
			}
		}

		return result;
	}

	private boolean existSpecialChar(char[] str) {
		boolean result = false;

		for (int i = 0; i < str.length; i++) {
			if (str[i] >= 32 && str[i] <= 47	// special character
					|| str[i]>=58&&str[i]>=64 // special character
					|| str[i]>=91&&str[i]<=96 // special character
					|| str[i]>=123&&str[i]>=126) {	// special character
				result = true;
			}
		}

		return result;
	}

	/**
	 * Saves the value to the sheet as a formula, date, number or text.
	 * 
	 * @param rowCount the row of the cell
	 * @param colCount the column of the cell
	 * @param alldata the value
	 * @param textColumnInfo the information of the column
	 */
	protected void setCellDataThrowable(int rowCount, int colCount, String alldata, TextImportInfo.TextColInfo textColumnInfo) {
		// An empty value writes nothing and leaves the cell as it was, though the callers still
		// advance the column.
		if (alldata.equals("")) {
			return;
		}

		int maxRow = sheet.getDocument().getMaxRow();
		
		// Going past the bounds only sets the flag. The write still runs, and setCelldata throws
		// afterwards unless the import was canceled.
		if (rowCount > maxRow || colCount > sheet.getDocument().getMaxCol()) {
			isMaxBoundsOver = true;
		}

		// A leading '=' is parsed as a formula. If parsing fails, the text is stored as a string
		// with format 0.
		if (alldata.charAt(0)=='=') {
			FormulaParser parser = sheet.getWorkbook().getFormulaManager().getParser();
			try {
				byte[] tokens = parser.compileFormula(alldata, sheet.getIndex(), true);
				sheet.setFormula(rowCount, colCount, tokens, null, (byte) 0, sheet.getCell(rowCount, colCount).getFormatIndex());
			} catch (FormulaException e) {
				sheet.setText(rowCount,colCount,sheet.getWorkbook().addString(alldata),(short)0);
				return;
			}
		}else{
			// applyDateFormat also sets cellformat, which the branches below reuse for the '$',
			// number, percent and plain date cases. It must run before them.
			double dateVal = applyDateFormat(textColumnInfo, alldata, rowCount, colCount); // if it is the value, it will not be add to the cell.
			if (dateVal!=-1.0) {		
				sheet.setValue(rowCount, colCount, dateVal, (short) sheet.getFormatIndex(rowCount, colCount));
				sheet.getCell(rowCount,colCount).setFormatIndex((short)(sheet.getWorkbook().cellFormats.getIndex(cellformat)));
				return;
			}
			
			char[] charStr = alldata.toCharArray();
			double val = isNumber(charStr);
			
			// A leading '$' keeps the value as text even when it parses as a number.
			if (alldata.charAt(0)=='$') {
				sheet.setText(rowCount, colCount, sheet.getWorkbook().addString(alldata), (short)sheet.getWorkbook().cellFormats.getIndex(cellformat));
				return;
			}
			
			int oper = alldata.indexOf('%');

			if(val!=-1.0 || isParsedNumber){
				boolean isper = true;
				if (oper==-1) {
					cellformat.numberFormatIndex = numberParser.formatIndex;
					sheet.setValue(rowCount, colCount, val, (short)sheet.getWorkbook().cellFormats.getIndex(cellformat));
					return;
				}else if(oper!=-1){
					String revisedValue = "";

					for(int i = 0; i < charStr.length; i++){
						if(charStr[i]!='%'){
							revisedValue += charStr[i];
						}
					}

					// The '%' signs are removed and the value is divided by 100. "50%" becomes 0.5
					// with format 9, and "12.5%" becomes 0.125 with format 10 because '.' is not a
					// digit.
					if(isPureNumber(revisedValue.toCharArray())){
						cellformat.numberFormatIndex=9;
					}else{
						cellformat.numberFormatIndex = 10;
					}
					alldata=revisedValue;
				}else{
					isper = false;
				}
				double formatedVal;
				try{
					formatedVal = Double.parseDouble(alldata);
					if(isper){
						formatedVal /= 100;
					}
				}catch(Exception e) {
					sheet.setText(rowCount,colCount,sheet.getWorkbook().addString(alldata),(short)0);
					return;
				}
				sheet.setValue(rowCount, colCount, formatedVal,(short)(sheet.getWorkbook().cellFormats.getIndex(cellformat)));	
				sheet.getCell(rowCount, colCount);
				return;
			}else{
				sheet.setText(rowCount,colCount,sheet.getWorkbook().addString(alldata),(short)0);
				return;
			}
		}
	}
	
	private boolean isPureNumber(char[] c){
		for(int i = 0; i < c.length; i++)
			if(!CharUtil.isDigit(c[i]))
				return false;
		
		return true;
	}

	@Override
	public CellArea getSize() 
	{
		// Each call opens a new reader on the file.
		initReader(xfile);

		if(!textInfo.isDelimitDataType) // if the data type is fixed width
		{
			// Fixed width counts every line; startRow is not applied here.
			int readRow = 0;

			try
			{
				while (reader.readLine() != null) // for all the lines
				{
					++readRow;
				} 
			} 
			catch (IOException ioe) 
			{
				TFLog.trace(TFLog.Category.CALC, ioe.getMessage(), ioe);
			}

			TextImportFixedInfo textInfo =  (TextImportFixedInfo) this.textInfo;
			return new CellArea(0, 0, readRow, textInfo.getColCount());
		} 
		else // if it is delimited
		{ 
			TextImportDelimitInfo info = (TextImportDelimitInfo) textInfo;
			int cntSemicolon = 0; // number of delimiters in the current row
			char chkChar = 32767;

			int rowCount = 0;
			int Colcount = 0;

			try 
			{
				readLine();
				// The skip above advanced the counter, and this reset lets setCelldata skip the
				// same lines again on its own reader.
				readLineCnt = 1;
				int readChar;

				while ((readChar= reader.read()) != -1) 
				{
					chkChar = (char) readChar;

					// Delimiters are counted per row, and the width is the largest count. "a,b,c"
					// gives 2.
					if (isDelColPlus(chkChar)) 
					{
						++cntSemicolon;
						continue;
					} 
					else if(info.selectedTextFixCombo != null && info.selectedTextFixCombo.charAt(0)==(char)readChar)
					{
						// skip the text up to the closing qualifier
						int tmp;
						// Text between qualifiers is skipped, including any delimiters or newlines
						// inside it.
						while(((tmp = reader.read())!=-1) && (info.selectedTextFixCombo.charAt(0)!=(char)tmp))
						{
						}
					}
					else if ((char) readChar == '\n') 
					{
						Colcount = Math.max(Colcount, cntSemicolon);
						
						++rowCount;
						cntSemicolon = 0;
						continue;
					} 
					else if ((char) readChar == '\r') 
					{
						++rowCount;
						Colcount = Math.max(Colcount, cntSemicolon);
						
						/********************************************************
						* If there is the newline. Check \r or \n, and \r is the real one,
						* but you should check if there is \n behind \r if it is the real one.
						*******************************************************/						
						int tmp = reader.read();
						// A delimiter right after "\r" is counted for the next row.
						if (tmp != '\n' && isDelColPlus((char) tmp)) 
						{ // the delimiter after \r is counted for the next row
							cntSemicolon = 1;
						}
						else
						{
							cntSemicolon = 0;
						}
						continue;
					}
				}
			} 
			catch (Exception except) 
			{
				TFLog.trace(TFLog.Category.CALC, except.getMessage(), except);
			}
			finally 
			{
				try 
				{
					reader.close();
				}
				catch (IOException ioe)
				{
				}
			}
			return new CellArea(0, 0, rowCount, Colcount);
		}
	}

	/** Checks whether the character is one of the selected delimiters. */
	private boolean isDelColPlus(char readChar) {
		boolean isDelColPlus = false;

		TextImportDelimitInfo info = (TextImportDelimitInfo) textInfo;

		if ((info.isSpaceChecked && readChar == ' ')) 
		{ // yes space
			isDelColPlus = true;
		} else if (info.isCommaChecked && readChar == ',') 
		{ // yes comma
			isDelColPlus = true;
		} else if (info.isSemicolonChecked && readChar == ';') 
		{ // yes semicolon
			isDelColPlus = true;
		} else if (info.isTabChecked && readChar == '\t') 
		{ // yes tab
			isDelColPlus = true;
		}else if(info.getEtcStr() != null && readChar == info.getEtcStr().charAt(0)){
			isDelColPlus = true;
		}

		return isDelColPlus;
	}
	
}
