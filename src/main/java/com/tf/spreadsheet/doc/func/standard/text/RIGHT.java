/*
 * Returns the trailing characters of a text, defaulting the count to 1 and clamping it to the
 * text's length before taking the suffix.
 */
package com.tf.spreadsheet.doc.func.standard.text;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * RIGHT(text, [num_chars]): the last num_chars characters (1 when left out); #VALUE! for a
 * negative count.
 */
public class RIGHT extends AbstractFunction {

    private static final int[] argumentTypes = { 1, 1 };

    public RIGHT() {
        minArgs = 1;
        maxArgs = 2;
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
            // The second argument is only converted when it is present.
            int count = args.length > 1 ? toInt(engine.toDouble(args[1])) : 1;
            if (count < 0) {
                throw new FunctionException((byte) 2);
            }
            // The suffix starts at the length minus the clamped count: RIGHT("abc", 5) starts at 0
            // and gives "abc", and a count of 0 starts at the length and gives the empty string.
            return text.substring(text.length() - Math.min(count, text.length()));
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }
}
