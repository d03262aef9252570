/*
 * Computes population standard deviation with booleans counted as data and text left out.
 * Arguments are gathered as in STDEVA, with errors ignored and a second collector passed as the
 * alternate. The resulting FormulaSource goes to STDEVP.populationStdevOfRange. A
 * FunctionException rethrown from there reaches the FunctionException handler and becomes an
 * ErrorValue with its code; other failures are logged and reported as error 2.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.FormulaSource;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgCollector;
import com.tf.spreadsheet.doc.func.FunctionArgs;
import com.tf.spreadsheet.doc.func.FunctionException;

public class STDEVPA extends AbstractFunction {
    
    private static final int[] argumentTypes = { 6 };
    
    public STDEVPA() {
        minArgs = 1;
        functionIndex = 5;
        resultType = 1;
    }
    
    @Override
    public final int[] getArgTypes() {
        return argumentTypes;
    }

    @Override
    protected final Object evaluate(Workbook book, Object[] args, int sheet,
            int row, int col, int arrayRow, final int arrayCol, byte mode,
            boolean inArray) {
        try {
            ArgCollector argCol = createCollector(book);
            argCol.configure(sheet, 514, 520);
            argCol.setIgnoreErrors(true);
            
            argCol.configure(1, (byte)0);
            argCol.setIncludeBooleans(true);
            argCol.setIncludeText(false);
            ArgCollector numCol = new ArgCollector(book, 572670498, 286343457);
            numCol.configure(sheet, 0, 0);
            FormulaSource source = FunctionArgs.collectArgumentsWithAlternate(book, sheet, args, argCol, numCol);
            // An empty source makes populationStdevOfRange throw error 1, which surfaces here as
            // an ErrorValue.
            double result = STDEVP.populationStdevOfRange(source);
            return new Double(result);
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte) 2);
        }
    }

    @Override
    public final int getCategory() {
        return 1;
    }
    
    @Override
    public final boolean isVolatile() {
        return false;
    }
    
    @Override
    public final boolean acceptsArrays() {
        return true;
    }
}
