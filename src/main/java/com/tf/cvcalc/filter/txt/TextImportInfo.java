/*
 * Keeps the settings that delimited and fixed-width text imports share: the charset, first row,
 * trailing-minus handling, tab and comma delimiters, and a list of TextColInfo entries, one for
 * each column. addTextInfo grows that list through createTextColInfo. The decimal and grouping
 * separators come from the default locale's symbols when the object is made.
 */
package com.tf.cvcalc.filter.txt;

import com.tf.cvcalc.doc.dex.ImportInfo;

import java.nio.charset.Charset;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

/**
 * Settings of a text import: the charset, the first row to read, the separators and the format of
 * each column.
 */
public abstract class TextImportInfo extends ImportInfo {

	/**
	 * How one column is imported. format: 0 general, 1 text, 2 date, 3 skipped. dateInfo, for a date
	 * column: 0 MDY, 1 DMY, 2 YMD, 3 MYD, 4 DYM, 5 YDM.
	 */
	public class TextColInfo {
		public int format = 0;

		public int dateInfo = 0;
	}

	/** charset of the text */
	public String charsetStr = Charset.defaultCharset().name();

	/** index of the first line that is imported */
	public int startRow = 0;

	/** a trailing minus sign makes a number negative */
	public boolean minusDisplay = true;

	/** true: delimited values, false: fixed width columns */
	public boolean isDelimitDataType = true;

	public boolean isTabChecked = true;

	public boolean isCommaChecked = false;

	private final ArrayList<TextColInfo> textColInfo = new ArrayList<TextColInfo>();

	/**
	 * The default locale's separators are read once, when the object is made.
	 */
	private String decimal = String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());

	private String group = String.valueOf(DecimalFormatSymbols.getInstance().getGroupingSeparator());

	public ArrayList<TextColInfo> getTextColInfo() {
		return textColInfo;
	}

	/**
	 * Adds the information of count more columns, in the general format.
	 */
	public void addTextInfo(int count) {
		for (int i = 0; i < count; i++) {
			textColInfo.add(createTextColInfo());
		}
	}

	/**
	 * addTextInfo makes every entry through this method, so a subclass can override it to supply
	 * its own kind of TextColInfo.
	 */
	public TextColInfo createTextColInfo() {
		return new TextColInfo();
	}

	/** @return the decimal separator of the numbers in the text */
	public String getDecimal() {
		return decimal;
	}

	/** @return the grouping separator of the numbers in the text */
	public String getGroup() {
		return group;
	}
}
