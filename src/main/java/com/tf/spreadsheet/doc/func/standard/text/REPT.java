/*
 * Repeats a text a given number of times, checking the length of the result before building it so
 * that an oversized request fails without allocating.
 */
package com.tf.spreadsheet.doc.func.standard.text;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * REPT(text, number_times): the text repeated; #VALUE! for a negative count or a result
 * longer than a cell holds (32767 characters).
 */
public class REPT extends AbstractFunction {

    private static final int[] argumentTypes = { 1, 1 };

    public REPT() {
        minArgs = 2;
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
            double times = engine.toDouble(args[1]);
            // The product is computed in double, so a huge count cannot overflow int before the
            // limit is compared; "ab" repeated 20000 times would be 40000 characters, which
            // exceeds 32767, so the call fails.
            if (times < 0 || text.length() * Math.floor(times) > 32767) {
                throw new FunctionException((byte) 2);
            }
            StringBuilder result = new StringBuilder();
            // Empty text loops zero times whatever the count, so a count such as 1e12 passes the
            // check (0 times anything is 0) and never goes through toInt.
            for (int i = text.length() == 0 ? 0 : toInt(times); i > 0; i--) {
                result.append(text);
            }
            return result.toString();
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }
}
