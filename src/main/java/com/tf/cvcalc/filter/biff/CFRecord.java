/*
 * Parses a base conditional-formatting record into a cell-value or formula rule, then adds it to
 * the sheet's rule manager and appends it to the reader's running list of rules. parse reads the
 * type byte, builds the rule with makeRule and fills it with readAndSetData. Subclasses override
 * both hooks to support more rule kinds and a longer layout.
 */
package com.tf.cvcalc.filter.biff;

import com.tf.cvcalc.doc.ConditionalFormats;
import com.tf.cvcalc.doc.ConditionalRule;
import com.tf.cvcalc.doc.FormattingRule;
import com.tf.cvcalc.doc.Sheet;
import com.tf.spreadsheet.doc.format.DifferentialCellFormat;
import com.tf.spreadsheet.filter.biff.BiffRecord;

public class CFRecord extends BiffRecord {
    protected int regionIndex;
    protected int id;
    protected int differentialCellFormatIndex;
    protected Sheet sheet;
    protected ConditionalFormats ruleMgr;

    public CFRecord(ICalcBiffRecordReader reader, Sheet sheet, int id, int regionIndex) {
        super(reader);
        this.sheet = sheet;
        // The rule manager is taken from the sheet at construction, so rules always go to the
        // sheet passed in.
        this.ruleMgr = sheet.conditionalFormats;
        this.regionIndex = regionIndex;
        this.id = id;
    }

    @Override
    public void parse() {
        ICalcBiffRecordReader reader = (ICalcBiffRecordReader)this.getReader();
        int operatorId = reader.readByte();
        // makeRule returns null for an unrecognized byte, and readAndSetData calls getType on the
        // result, which then throws a NullPointerException.
        ConditionalRule rule = this.makeRule(operatorId);
        this.readAndSetData(reader, rule);
        this.ruleMgr.addRule(rule, true);
        // The reader's list keeps read order; CFExRecord counts through it when it cannot find a
        // rule by id.
        reader.getCondFmtRuleList().add(rule);
    }

    protected void readAndSetData(ICalcBiffRecordReader reader, ConditionalRule rule) {
        int operatorId = reader.readByte();
        int formulaSize1 = reader.readShort();
        int formulaSize2 = reader.readShort();
        DXFNRecord dxf = new DXFNRecord(reader);
        dxf.parse();
        DifferentialCellFormat cellFormat = dxf.getDifferentialCellFormat();
        int dxfIndex = reader.getBook().dxfTable.indexOf(cellFormat);
        byte[] formula1 = CVRecordUtil.readFormula(reader, formulaSize1);
        byte[] formula2 = CVRecordUtil.readFormula(reader, formulaSize2);
        // Only types 0 and 1 are filled; the formulas of other rule kinds are read but not stored
        // here.
        if (rule.getType() == 0) {
            FormattingRule cvRule = (FormattingRule)rule;
            cvRule.formatIndex = dxfIndex;
            cvRule.operator = (byte)(operatorId - 1);
            cvRule.formula1 = formula1;
            cvRule.formula2 = formula2;
            cvRule.id = this.id;
        } else if (rule.getType() == 1) {
            FormattingRule fxRule = (FormattingRule)rule;
            fxRule.formatIndex = dxfIndex;
            fxRule.formula1 = formula1;
            fxRule.id = this.id;
        }

    }

    /**
     * Type byte 1 yields a rule of type 0 (cell value) and 2 yields type 1 (formula); anything
     * else yields null.
     */
    protected ConditionalRule makeRule(int type) {
        return (ConditionalRule)(type == 1 ? new FormattingRule((byte)0, this.regionIndex) : (type == 2 ? new FormattingRule((byte)1, this.regionIndex) : null));
    }
}
