/*
 * Evaluates TEXT. The first argument is resolved; an error passes through with its code, and text
 * or a blank is read as a number when it can be. The workbook's NumberFormatter then formats the
 * value with the second argument as the format code, honouring the 1904 date system. Failures
 * become ErrorValues, just as in the other text functions.
 */
package com.tf.spreadsheet.doc.func.standard.text;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.format.NumberFormatter;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * A value as text in a number format, as a cell of that format shows it: TEXT(1.5,"0.00") is
 * "1.50". Numeric text is formatted as its number.
 */
public class TEXT extends AbstractFunction {

    private static final int[] argumentTypes = { 1, 1 };

    public TEXT() {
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
            Object value = engine.resolve(args[0]);
            // An error in the value is answered with that error's own code, not with #VALUE!.
            if (value instanceof ErrorRange) {
                throw new FunctionException(((ErrorRange) value).getCode());
            }
            if (value == null || value instanceof String) {
                try {
                    value = Double.valueOf(engine.toDouble(args[0]));
                } catch (FunctionException notANumber) {
                    // text that is no number goes through the format's text section
                }
            }
            // The flag makes the formatter use the 1904 date system for date and time sections
            // when the workbook's calc options use it.
            String text = book.formatter.format(engine.toText(args[1]), value,
                    book.getCalcOptions().usesDate1904() ? NumberFormatter.FLAG_DATE1904 : 0);
            // a colour of the format ([Red]) is not part of the text
            return text.length() >= 4 && text.charAt(0) == 0xFFFF ? text.substring(4) : text;
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }
}
