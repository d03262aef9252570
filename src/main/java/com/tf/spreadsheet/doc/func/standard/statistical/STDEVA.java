/*
 * Computes a standard deviation in which boolean values count as data and text is left out.
 * evaluate sets up a primary ArgCollector that ignores errors and includes booleans. It builds a
 * second collector, passes it as the alternate to FunctionArgs.collectArgumentsWithAlternate, and
 * hands the resulting FormulaSource to STDEV.standardDeviation. A FunctionException from
 * collection or computation becomes an ErrorValue with its code; other failures are logged and
 * reported as error 2.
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
import com.tf.spreadsheet.doc.func.basic.statistical.STDEV;

public class STDEVA extends AbstractFunction {
    
    private static final int[] argumentTypes = { 6 };
    
    public STDEVA() {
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
            int row, int col, int arrayRow, int arrayCol, byte mode, boolean inArray) {
        try {
            ArgCollector argCol = createCollector(book);
            argCol.configure(sheet, 514, 520);
            argCol.setIgnoreErrors(true);
            
            argCol.configure(1, (byte)0);
            argCol.setIncludeBooleans(true);
            argCol.setIncludeText(false);
            // The alternate collector is built with its own constructor rather than through
            // createCollector, and is placed on the same sheet.
            ArgCollector numCol = new ArgCollector(book, 572670498, 286343457);
            numCol.configure(sheet, 0, 0);
            FormulaSource source = FunctionArgs.collectArgumentsWithAlternate(book, sheet, args, argCol, numCol);
            // The double from STDEV.standardDeviation is autoboxed into a Double for the Object
            // return.
            return STDEV.standardDeviation(source);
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
