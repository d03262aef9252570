/*
 * Implements a spreadsheet function that joins its arguments as text: StringArgs collects a string
 * per argument, each string is unescaped, and concatenate appends them in order, rejecting more
 * than 30 pieces.
 */
package com.tf.spreadsheet.doc.func.standard.text;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.FunctionArgs;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.StringArgs;

/**
 * Join several text items into one text item.
 * 
 *
 */
public class CONCATENATE extends AbstractFunction {

    private static final int[] argumentTypes = { 4 };

    public CONCATENATE() {
        minArgs = 1;
        missingValue = "";
        argumentClass = 17;
        resultType = 12;
    }

    @Override
    public final int[] getArgTypes() {
        return argumentTypes;
    }

    @Override
    protected final Object evaluate(Workbook book, Object[] args, int shtIdx, int row, int col, int arrRow, int arrCol, byte prec, boolean status) {
        try {
            StringArgs evaluator = new StringArgs(book);
            evaluator.setPosition(shtIdx, row, col);
            // The argument array must be set on the evaluator before collectStrings, which takes
            // no parameters, reads it.
            evaluator.arguments = args;
            String[] target = evaluator.collectStrings();

            // Unescaping replaces each entry in place in the array returned by collectStrings.
            for (int i = 0; i < target.length; ++i) {
                // Unescape illegal unicode
                target[i] = FunctionArgs.unescape(target[i]);
            }
            return concatenate(target);
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }

    /**
     * Concatenate the specified strings.
     * @param target
     *            The array of strings to be concatenated.
     * @return The concatenated string from the given string array.
     */
    private static synchronized String concatenate(String[] target) throws FunctionException {

        // The limit counts collected strings: 31 or more gives error code 2 before anything is
        // appended.
        if (target.length > 30) {
            throw new FunctionException((byte) 2);
        }

        // Strings are appended in order with no separator, so {"a", "", "b"} gives "ab".
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < target.length; ++i) {
            try {
                result.append(target[i]);
            } catch (Exception ex) {
                // An exception while appending is reported as error code 5.
                throw new FunctionException((byte) 5);
            }
        }
        return result.toString();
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
