/*
 * Applies an extension record to a conditional-formatting rule already read, or marks which rule
 * group later records belong to. When the 32-bit flag after the header is not 1, it locates the
 * target rule by id and index. It then overwrites that rule's priority, flags and template data,
 * and for cell-value rules the operator. When the flag is 1, it only records the matching rule's
 * id and region index on the reader.
 */
package com.tf.cvcalc.filter.biff;

import com.tf.cvcalc.doc.ConditionalFormats;
import com.tf.cvcalc.doc.ConditionalRule;
import com.tf.cvcalc.doc.FormattingRule;
import com.tf.cvcalc.doc.RuleTemplateParams;
import com.tf.spreadsheet.doc.format.DifferentialCellFormat;
import com.tf.spreadsheet.filter.biff.BiffRecord;

import java.util.Iterator;

public class CFExRecord extends BiffRecord {
    private ConditionalFormats ruleMgr;

    public CFExRecord(ICalcBiffRecordReader reader, ConditionalFormats ruleMgr) {
        super(reader);
        this.ruleMgr = ruleMgr;
    }

    @Override
    public void parse() {
        ICalcBiffRecordReader reader = (ICalcBiffRecordReader)this.getReader();
        reader.readShort();
        reader.readShort();
        reader.skip(8);
        // Only the value 1 selects the group branch; any other value is treated as an update to an
        // existing rule.
        boolean newRule = reader.readInt() == 1;
        int id = reader.readShort();
        if (!newRule) {
            int index = reader.readShort();
            ConditionalRule rule = this.ruleMgr.findRule(id, index);
            int keySet = -1;
            if (rule == null) {
                // Fallback when the rule manager has no match: index counts type-0 rules in the
                // order the reader collected them, so index 1 selects the second such rule.
                Iterator<ConditionalRule> iterator = reader.getCondFmtRuleList().iterator();

                // Fall back to the index-th cell value rule read so far
                while(iterator.hasNext()) {
                    ConditionalRule curRule = iterator.next();
                    if (curRule.getType() == 0 || curRule.getType() == 0) {
                        ++keySet;
                    }
                    if (keySet == index) {
                        rule = curRule;
                        break;
                    }
                }
            }

            // With no target rule the rest of the record is left unread.
            if (rule == null) {
                return;
            }

            int operatorId = reader.readByte();
            int templateType = reader.readByte();
            short priority = (short)reader.readShort();
            int stopAboveFlags = reader.readByte();
            boolean stopIfTrue = (stopAboveFlags & 1) == 1;
            boolean aboveAvg = ((stopAboveFlags & 2) >> 1 == 1 ? 1 : 0) == 1;
            boolean dxfn = (reader.readByte() & 1) == 1;
            DXFNRecord dxf;
            // A differential format is parsed only when the flag bit is set; if the rule already
            // owns a table entry, DXFN12Record is handed that existing format instead of starting
            // with none.
            if (dxfn) {
                if (rule.hasDxf()) {
                    com.tf.spreadsheet.doc.Workbook book = reader.getBook();
                    // Any rule whose hasDxf is true must be a FormattingRule here, since it is
                    // cast to read formatIndex.
                    DifferentialCellFormat cf = (DifferentialCellFormat)book.dxfTable.get(((FormattingRule)rule).formatIndex);
                    dxf = new DXFN12Record(reader, cf);
                } else {
                    dxf = new DXFN12Record(reader);
                }

                dxf.parse();
            }

            reader.readByte();
            int[] params = new int[4];

            for(int i = 0; i < 4; ++i) {
                params[i] = reader.readInt();
            }

            RuleTemplateParams templateParams = CVRecordUtil.makeRuleTemplateParams(templateType, params);
            rule.stopIfTrue = stopIfTrue;
            rule.setAboveAverage(aboveAvg);
            rule.priority = priority;
            rule.templateType = templateType;
            rule.templateParams = templateParams;
            // Only type-0 rules take the operator, stored one lower than the byte as in the other
            // CF readers.
            if (rule.getType() == 0) {
                ((FormattingRule)rule).operator = (byte)(operatorId - 1);
            }

        } else {
            // Index 0 picks the first rule of the group with this id.
            ConditionalRule rule = this.ruleMgr.findRule(id, 0);
            if (rule != null) {
                reader.setCurrentCondFmtId(id);
                reader.setCurrentCondFmtRegionIndex(rule.regionIndex);
            }

        }
    }
}
