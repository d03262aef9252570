/*
 * Implements a spreadsheet function that returns the numeric code of the first character of its
 * text argument: evaluate converts the argument to text, rejects null or empty text, unescapes it
 * and looks the first character up in CharTable.
 */
package com.tf.spreadsheet.doc.func.standard.text;

import com.tf.base.TFLog;
import com.tf.common.i18n.CharTable;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.FunctionArgs;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.ArgEvaluator;

public class CODE extends AbstractFunction {

    private static final int[] argumentTypes = { 1 };

    public CODE() {
        minArgs = 1;
        argumentClass = 11;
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

            String target = engine.toText(args[0]);
            // Null or empty text is reported as error code 2 before any unescaping.
            if (target == null || target.length() == 0) {
                return new ErrorValue((byte) 2);
            }
            // Unescape illegal unicode
            target = FunctionArgs.unescape(target);

            return new Double(charCodeOf(target));
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            // Any other failure, including one raised while looking up the character, is logged
            // and turned into error code 2.
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }

    /**
     * Get character code.
     * @param target A string whose first character the function returns a numeric code for.
     * @return The numeric code of the first character, or 0 if it is not found.
     */
    private static synchronized int charCodeOf(String target) {
        // Only the first character is looked up; a character CharTable does not contain (-1)
        // yields 0 instead of an error.
        int code = CharTable.indexOfChar(target.substring(0, 1));
        if (code == -1) {
            code = 0;
        }
        return code;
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
