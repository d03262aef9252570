/*
 * Evaluates UPPER by converting the argument to text through ArgEvaluator and upper-casing it.
 * Conversion errors return their own code, and other throwables are logged and give code 2.
 */
package com.tf.spreadsheet.doc.func.standard.text;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

import java.util.Locale;

/**
 * UPPER(text): the text in upper case.
 */
public class UPPER extends AbstractFunction {

    private static final int[] argumentTypes = { 1 };

    public UPPER() {
        minArgs = 1;
        maxArgs = 1;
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
            // Locale.ROOT keeps the result independent of the default locale, so for example 'i'
            // always becomes 'I'. A number argument is upper-cased as the text that toText gives
            // it.
            return engine.toText(args[0]).toUpperCase(Locale.ROOT);
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }
}
