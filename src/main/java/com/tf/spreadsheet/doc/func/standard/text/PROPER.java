/*
 * Capitalizes words in one pass. A flag remembers whether the previous character was a letter.
 * Each character is upper-cased when it was not and lower-cased when it was.
 */
package com.tf.spreadsheet.doc.func.standard.text;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * PROPER(text): each letter that follows a character other than a letter in upper case,
 * the other letters in lower case ("2-way street" is "2-Way Street").
 */
public class PROPER extends AbstractFunction {

    private static final int[] argumentTypes = { 1 };

    public PROPER() {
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
            String text = engine.toText(args[0]);
            StringBuilder result = new StringBuilder(text.length());
            // Starts false so the first character is treated as following a non-letter and is
            // upper-cased.
            boolean afterLetter = false;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                // Non-letters pass through Character.toUpperCase and toLowerCase unchanged.
                result.append(afterLetter ? Character.toLowerCase(c) : Character.toUpperCase(c));
                // Set from the original character, not the converted one. Digits and punctuation
                // are not letters, so "2way" becomes "2Way" and "o'neil" becomes "O'Neil".
                afterLetter = Character.isLetter(c);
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
