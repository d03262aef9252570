/*
 * Extends BiffRecordReader with the state that conditional format records share while one sheet is
 * read: the workbook, the rules gathered so far, and the id and region index of the latest
 * CONDFMT. The loader sets the current id and region when it reads a CONDFMT, and CF records read
 * them back. A value of -1 in either means no CONDFMT has been read yet, and the loader then drops
 * CF records.
 */
package com.tf.cvcalc.filter.biff;

import com.tf.cvcalc.doc.ConditionalRule;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.spreadsheet.filter.biff.BiffRecordReader;
import com.tf.spreadsheet.filter.biff.FormulaParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The reader of a worksheet's records that the conditional format records (CF, CF12, CFEX) read
 * from: besides the records, the workbook and sheet they go to, the formula parser, the rules read
 * so far and the conditional format (its id and region) that CF12 records after a CFEX belong to.
 */
public class ICalcBiffRecordReader extends BiffRecordReader {

	private final Workbook book;

	private final List<ConditionalRule> condFmtRules = new ArrayList<ConditionalRule>();

	private int currentCondFmtId = -1;

	private int currentCondFmtRegionIndex = -1;

	public ICalcBiffRecordReader(InputStream in, Workbook book, Sheet sheet, FormulaParser formulaParser) {
		super(in);
		this.book = book;
		// sheet and formulaParser are inherited fields, set here so that records read through this
		// reader find them.
		this.sheet = sheet;
		this.formulaParser = formulaParser;
	}

	public Workbook getBook() {
		return book;
	}

	/** @return the rules of the sheet's conditional format records, in their order */
	public List<ConditionalRule> getCondFmtRuleList() {
		return condFmtRules;
	}

	public int getCurrentCondFmtId() {
		return currentCondFmtId;
	}

	public void setCurrentCondFmtId(int id) {
		currentCondFmtId = id;
	}

	public int getCurrentCondFmtRegionIndex() {
		return currentCondFmtRegionIndex;
	}

	public void setCurrentCondFmtRegionIndex(int regionIndex) {
		currentCondFmtRegionIndex = regionIndex;
	}
}
