package com.tf.spreadsheet.doc.func.standard.text;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.FunctionArgs;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.ArgEvaluator;

/**
 * Removes all non-printable characters from a text string.
 * 
 *
 */
public class CLEAN extends AbstractFunction {

    /*
     * Parameter 
     *      text: Required. Any worksheet information from which you want to
     *      remove nonprintable characters.
     */
    private static final int[] argumentTypes = { 1 };

    /**
     * The minimum argument count comes from getMinArgCount, not from m_minArgs.
     */
    public CLEAN() {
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
            // Unescape illegal unicode
            target = FunctionArgs.unescape(target);

            return removeNonPrintable(target);
        } catch (FunctionException ex) {
            // Function errors keep their own code; anything else is logged and reported as error
            // code 2.
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }

    /**
     * Remove non-printable characters.
     * 
     * @param target
     *            A string to remove non-printable characters.
     * @return A string whose non-printable characters are removed.
     * @throws FunctionException
     */
    private static synchronized String removeNonPrintable(String target) throws FunctionException {
        try {
            char[] targetChars = target.toCharArray();
            StringBuffer result = new StringBuffer();

            int length = target.length();
            for (int i = 0; i < length; i++) {
                // Only code units 0x00 to 0x1F are dropped; 0x7F and everything above stay.
                // Example: "A\tB\n" becomes "AB".
                if (targetChars[i] > 0x001F) {
                    // keeps characters above the control range 0x00 to 0x1F
                    result.append(targetChars[i]);
                }
            }
            return result.toString();
        } catch (Exception ioe) {
            // Any failure here, such as a null target, becomes error code 2.
            throw new FunctionException((byte) 2);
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
