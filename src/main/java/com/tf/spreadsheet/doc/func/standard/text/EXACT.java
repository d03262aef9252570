/*
 * Implements a spreadsheet function that tests two text arguments for exact equality: both are
 * converted to text, unescaped and compared with String.equals, so case and every character count.
 */
package com.tf.spreadsheet.doc.func.standard.text;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.FunctionArgs;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.ArgEvaluator;

/**
 * Compare whether two text strings are identical.
 * 
 *
 */
public class EXACT extends AbstractFunction {

    private static final int[] argumentTypes = { 1, 1 };

    public EXACT() {
        minArgs = 1;
        missingValue = "";
        argumentClass = 18;
        resultType = 12;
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

            // Unescape illegal unicode;
            String target1 = FunctionArgs.unescape(engine.toText(args[0]));
            String target2 = FunctionArgs.unescape(engine.toText(args[1]));

            // The comparison is case-sensitive: "abc" and "ABC" give FALSE, "abc" and "abc" give
            // TRUE; the result is a Boolean, not text.
            return target1.equals(target2) ? Boolean.TRUE : Boolean.FALSE;
        } catch (FunctionException ex) {
            // Errors raised while converting an argument come back with their own code; any other
            // throwable is logged and becomes error code 2.
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }

    @Override
    public final boolean acceptsArrays() {
        return true;
    }
    
    /**
     * has only one required parameter
     */
    @Override
    public final int getMinArgCount() {
        return 1;
    }
}
