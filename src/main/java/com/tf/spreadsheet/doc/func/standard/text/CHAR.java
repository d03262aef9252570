/*
 * Turns a character code into a one-character string by decoding a single byte in the Windows-1252
 * charset.
 */
package com.tf.spreadsheet.doc.func.standard.text;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

import java.nio.charset.Charset;

/**
 * CHAR(number): the character of a code from 1 to 255 in the documents' code page
 * (Windows-1252, whose codes CODE gives); #VALUE! for other numbers.
 */
public class CHAR extends AbstractFunction {

    private static final int[] argumentTypes = { 1 };

    public CHAR() {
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
            int code = toInt(engine.toDouble(args[0]));
            // The range check must come first, because (byte) code keeps only the low eight bits,
            // so a code such as 321 would otherwise alias to 65.
            if (code < 1 || code > 255) {
                throw new FunctionException((byte) 2);
            }
            // The charset is fixed rather than taken from the platform default, so a code gives
            // the same character on every JVM; Charset.forName looks the charset up on each call.
            return new String(new byte[] { (byte) code }, Charset.forName("windows-1252"));
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }
}
