/*
 * Evaluates SUBSTITUTE at the formula's cell. The three texts are converted by the workbook's
 * ArgEvaluator, and then either every occurrence is replaced, or the instance_num-th occurrence is
 * found with repeated indexOf and spliced out. A FunctionException becomes an ErrorValue with its
 * own code, and any other throwable is logged and becomes code 2.
 */
package com.tf.spreadsheet.doc.func.standard.text;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * SUBSTITUTE(text, old_text, new_text, [instance_num]): text with every old_text (or only the
 * instance_num-th one) put in place by new_text; #VALUE! for an instance below 1.
 */
public class SUBSTITUTE extends AbstractFunction {

    private static final int[] argumentTypes = { 1, 1, 1, 1 };

    public SUBSTITUTE() {
        minArgs = 3;
        maxArgs = 4;
        resultType = 1;
    }

    @Override
    public final int[] getArgTypes() {
        return argumentTypes;
    }

    @Override
    protected final Object evaluate(Workbook book, Object[] args, int shtIdx, int row, int col, int arrRow, int arrCol, byte prec, boolean status) {
        try {
            ArgEvaluator engine = getArgEvaluator(book);
            engine.setPosition(shtIdx, row, col);
            String text = engine.toText(args[0]);
            String old = engine.toText(args[1]);
            String replacement = engine.toText(args[2]);
            // Without instance_num every occurrence is replaced. An empty old_text returns the
            // text unchanged, because String.replace with an empty target would put the
            // replacement between every pair of characters.
            if (args.length < 4) {
                return old.length() == 0 ? text : text.replace(old, replacement);
            }
            int instance = toInt(engine.toDouble(args[3]));
            // Code 2 is the #VALUE! that the class comment names for an instance below 1.
            if (instance < 1) {
                throw new FunctionException((byte) 2);
            }
            int at = old.length() == 0 ? -1 : text.indexOf(old);
            // Each search starts just past the last match, so matches never overlap. In "a-b-c"
            // with old "-" and instance 2, at goes from 1 to 3 and the result is "a-b" + new +
            // "c". In "aaa" with old "aa" and instance 2, the search from 2 finds nothing and the
            // text comes back unchanged.
            for (int i = 1; i < instance && at >= 0; i++) {
                at = text.indexOf(old, at + old.length());
            }
            return at < 0 ? text : text.substring(0, at) + replacement + text.substring(at + old.length());
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }
}
