/*
 * Reads one extended conditional-formatting rule record into the sheet's rule list. It covers the
 * rule kinds the base record cannot express: color scales, data bars, top/bottom ranks and icon
 * sets. parse drops a fixed header and hands over to the base parse, which reads the type byte,
 * calls makeRule here to build the matching rule object, then calls readAndSetData to fill it
 * before registering it. readAndSetData walks a fixed layout: operator, formula sizes, an extended
 * differential format, up to three formulas, shared flags and template parameters. It then reads a
 * type-specific tail only for the kind of rule in hand.
 */
package com.tf.cvcalc.filter.biff;

import com.tf.cvcalc.doc.ColorScaleRule;
import com.tf.cvcalc.doc.CondFmtRule;
import com.tf.cvcalc.doc.Cfvo;
import com.tf.cvcalc.doc.CellValueRule;
import com.tf.cvcalc.doc.DataBarRule;
import com.tf.cvcalc.doc.FormulaRule;
import com.tf.cvcalc.doc.IconSetRule;
import com.tf.cvcalc.doc.RuleTemplateParams;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.TopBottomRule;
import com.tf.cvcalc.doc.Workbook;
import com.tf.spreadsheet.doc.format.DifferentialCellFormat;
import com.tf.spreadsheet.doc.util.ColorValue;
import com.tf.spreadsheet.filter.biff.BiffRecordReader;

public class CF12Record extends CFRecord {
    public CF12Record(ICalcBiffRecordReader reader, Sheet sheet, int id, int regionIndex) {
        super(reader, sheet, id, regionIndex);
    }

    @Override
    public void parse() {
        BiffRecordReader reader = this.getReader();
        // Two shorts and eight bytes of header come before the base layout; they are read and
        // thrown away so that super.parse starts at the rule type byte.
        reader.readShort();
        reader.readShort();
        reader.skip(8);
        super.parse();
    }

    @Override
    protected void readAndSetData(ICalcBiffRecordReader reader, CondFmtRule rule) {
        // The byte order below is fixed: every read advances the reader, so reordering or dropping
        // a read shifts every later field.
        int operatorId = reader.readByte();
        int formulaSize1 = reader.readShort();
        int formulaSize2 = reader.readShort();
        DXFNRecord dxf = new DXFN12Record(reader);
        dxf.parse();
        DifferentialCellFormat cellFormat = dxf.getDifferentialCellFormat();
        // Stays -1 when the DXFN12 block was empty, since DXFN12Record.parse then sets the format
        // to null; otherwise it is whatever indexOf finds in the workbook's dxf table.
        int dxfIndex = -1;
        if (cellFormat != null) {
            dxfIndex = ((Workbook)reader.getBook()).dxfTable.indexOf(cellFormat);
        }

        byte[] formula1 = CVRecordUtil.readFormula(reader, formulaSize1);
        byte[] formula2 = CVRecordUtil.readFormula(reader, formulaSize2);
        // The third formula size is always present; for rule types 0 and 1 its bytes are skipped
        // rather than parsed, so the flags that follow are still read from the right offset.
        int formulaSize3 = reader.readShort();
        byte[] formula3 = null;
        if (rule.getType() != 0 && rule.getType() != 1) {
            formula3 = CVRecordUtil.readFormula(reader, formulaSize3);
        } else {
            reader.skip(formulaSize3);
        }

        // Bit 0 is stop-if-true and bit 1 is above-average; for example flags 0x03 sets both and
        // 0x02 sets only above-average.
        int flags = reader.readByte();
        boolean stopIfTrue = (flags & 1) == 1;
        boolean aboveAvg = ((flags & 2) >> 1 == 1 ? 1 : 0) == 1;
        short priority = (short)reader.readShort();
        int templateType = reader.readShort();
        // One ignored byte sits between the template type and the four 32-bit template parameters.
        reader.readByte();
        int[] params = new int[4];

        for(int i = 0; i < 4; ++i) {
            params[i] = reader.readInt();
        }

        // How the four ints are interpreted depends on templateType; makeRuleTemplateParams picks
        // the parameter class.
        RuleTemplateParams templateParams = CVRecordUtil.makeRuleTemplateParams(templateType, params);
        // These shared fields are set on every rule kind before the type-specific branch runs.
        rule.id = this.id;
        rule.stopIfTrue = stopIfTrue;
        rule.templateType = templateType;
        rule.templateParams = templateParams;
        rule.priority = priority;
        rule.setAboveAverage(aboveAvg);
        int ruleType = rule.getType();
        CellValueRule cvRule;
        if (ruleType == 0) {
            cvRule = (CellValueRule)rule;
            cvRule.dxfIndex = dxfIndex;
            // The record stores the operator one higher than the rule's operator value, so a
            // stored 1 becomes 0.
            cvRule.operator = (byte)((byte)(operatorId - 1));
            cvRule.formula1 = formula1;
            cvRule.formula2 = formula2;
        } else {
            if (ruleType == 1) {
                FormulaRule fxRule = (FormulaRule)rule;
                fxRule.dxfIndex = dxfIndex;
                fxRule.formula = formula1;
            } else if (ruleType == 2) {
                ColorScaleRule colorScale = (ColorScaleRule)rule;
                // Color scale tail: three skipped bytes, the cfvo count, the color count and a
                // flag byte whose bit 1 is reversed and bit 0 is show-value.
                reader.skip(3);
                int cfvoCount = reader.readByte();
                int colorCount = reader.readByte();
                int header = reader.readByte();
                boolean rev = ((header & 2) >> 1 == 1 ? 1 : 0) == 1;
                boolean showValue = (header & 1) == 1;
                colorScale.showValue = showValue;
                colorScale.reversed = rev;

                int index;
                // All threshold stops go into the stop list before any color stops; each is a cfvo
                // followed by an eight-byte position.
                for(index = 0; index < cfvoCount; ++index) {
                    Cfvo cfvo = CVRecordUtil.parseCFVO(reader);
                    double pos = reader.readDouble();
                    colorScale.addStop(new ColorScaleRule.CfvoStop(cfvo, pos));
                }

                // Each color stop is written position first, then a 16-byte color from
                // parseCFColor, the reverse order of the threshold stops.
                for(index = 0; index < colorCount; ++index) {
                    double pos = reader.readDouble();
                    ColorValue color = CVRecordUtil.parseCFColor(this.sheet, reader);
                    colorScale.addStop(new ColorScaleRule.ColorStop(pos, color));
                }

                colorScale.stopIfTrue = stopIfTrue;
                colorScale.formula1 = formula1;
                colorScale.formula2 = formula2;
                colorScale.formula3 = formula3;
            } else if (rule.getType() == 3) {
                DataBarRule dataBarRule = (DataBarRule)rule;
                reader.skip(3);
                // Bit 0 shows the value and a clear bit 1 sets lowToHigh, so barFlags 0x01 gives
                // show and lowToHigh both true, while 0x03 gives lowToHigh false.
                int barFlags = reader.readByte();
                boolean show = (barFlags & 1) == 1;
                boolean lowToHigh = (barFlags & 2) >> 1 == 0;
                int minLength = reader.readByte();
                int maxLength = reader.readByte();
                ColorValue color = CVRecordUtil.parseCFColor(this.sheet, reader);
                Cfvo lowCfvo = CVRecordUtil.parseCFVO(reader);
                Cfvo highCfvo = CVRecordUtil.parseCFVO(reader);
                // variant is 2 when the value is shown and 0 otherwise.
                dataBarRule.variant = (byte)(show ? 2 : 0);
                dataBarRule.reversed = lowToHigh;
                dataBarRule.minCount = minLength;
                dataBarRule.maxCount = maxLength;
                dataBarRule.midColor = color;
                dataBarRule.lowCfvo = lowCfvo;
                dataBarRule.highCfvo = highCfvo;
                dataBarRule.showValue = show;
                dataBarRule.formula1 = formula1;
                dataBarRule.formula2 = formula2;
                dataBarRule.formula3 = formula3;
            } else if (rule.getType() == 4) {
                TopBottomRule topBottomRule = (TopBottomRule)rule;
                // Top/bottom tail: a rank short, one skipped byte, a flag byte whose bit 0 sets
                // percent and bit 1 sets bottom, then a rank value short; flag 0x03 means bottom
                // by percent.
                int rank = reader.readShort();
                reader.skip(1);
                int rankBottom = reader.readByte();
                boolean rankBottomType = (rankBottom & 1) == 1;
                boolean bottom = (rankBottom & 2) >> 1 == 1;
                int rankValue = reader.readShort();
                topBottomRule.dxfIndex = dxfIndex;
                topBottomRule.rank = (short)rank;
                topBottomRule.percent = rankBottomType;
                topBottomRule.bottom = bottom;
                topBottomRule.rankValue = rankValue;
            } else if (rule.getType() == 5) {
                IconSetRule iconSetRule = (IconSetRule)rule;
                // Icon set tail: three skipped bytes, icon count, set type and a flag byte where
                // bit 0 reverses the order and bit 2 sets showValueOnly; bit 1 is not read.
                reader.skip(3);
                int iconCount = reader.readByte();
                int setType = reader.readByte();
                int iconFlags = reader.readByte();
                boolean reverse = (iconFlags & 1) == 1;
                boolean showValue = (iconFlags & 4) >> 2 == 1;
                iconSetRule.iconSetType = setType;
                iconSetRule.reversed = reverse;
                iconSetRule.showValueOnly = showValue;

                // Each icon entry is a cfvo, a flag byte whose bit 0 marks the icon shown, and
                // four skipped bytes.
                for(int i = 0; i < iconCount; ++i) {
                    Cfvo cfvo = CVRecordUtil.parseCFVO(reader);
                    int iconSet = reader.readByte();
                    boolean iconShown = (iconSet & 1) == 1;
                    reader.skip(4);
                    iconSetRule.addIcon(new IconSetRule.IconEntry(cfvo, iconShown));
                }

                iconSetRule.stopIfTrue = stopIfTrue;
                iconSetRule.formula1 = formula1;
                iconSetRule.formula2 = formula2;
                iconSetRule.formula3 = formula3;
            }
        }

    }

    /**
     * Bytes 1 and 2 come from the base makeRule; 3 to 6 add color scale, data bar, top/bottom and
     * icon set rules for the current region, and any other byte returns null.
     */
    @Override
    protected CondFmtRule makeRule(int opId) {
        CondFmtRule rule = super.makeRule(opId);
        if (rule != null) {
            return rule;
        } else if (opId == 3) {
            return new ColorScaleRule(this.regionIndex);
        } else if (opId == 4) {
            return new DataBarRule(this.regionIndex);
        } else if (opId == 5) {
            return new TopBottomRule(this.regionIndex);
        } else {
            return opId == 6 ? new IconSetRule(this.regionIndex) : null;
        }
    }
}
