/*
 * Holds one link of a series: id says which one, linkField what kind (RangeReader reads cells only
 * when it is 2), and formula the raw token bytes.
 */
package com.tf.cvchart.doc.rec;

/**
 * A link to cells (BIFF BRAI, 0x1051): name 0, values 1, categories 2, bubble sizes 3.
 */
public class FormulaRecord extends ChartRecord {

    public byte id;

    public byte linkField;

    public short indexCode;

    public short formatIndex;

    public short formulaLength;

    public byte[] formula;

    public FormulaRecord() {
    }

    public FormulaRecord(byte id) {
        this.id = id;
    }

    public void setIndexCode(short indexCode) {
        this.indexCode = indexCode;
    }

    public void setFormula(byte[] formula) {
        // Stores the array itself, so later changes to it show in the record and through
        // getFormula.
        this.formula = formula;
    }

    public byte[] getFormula() {
        return formula;
    }
}
