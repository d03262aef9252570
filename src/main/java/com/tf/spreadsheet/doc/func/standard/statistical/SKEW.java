/*
 * Computes the skewness of the numbers gathered from the arguments. evaluate collects every
 * argument into one FormulaSource with errors ignored and rejects fewer than three rows. It then
 * hands the source to skewness, which takes the mean from AVERAGE and the standard deviation from
 * STDEV, makes one pass summing cubed standardized deviations, and scales that sum by
 * n/((n-1)(n-2)). A FunctionException becomes an ErrorValue carrying its code; any other failure
 * is logged and reported as error 2.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.FormulaSource;
import com.tf.spreadsheet.doc.formula.SkipException;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgCollector;
import com.tf.spreadsheet.doc.func.FunctionArgs;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.basic.statistical.AVERAGE;
import com.tf.spreadsheet.doc.func.basic.statistical.STDEV;

public class SKEW extends AbstractFunction {
    
    private static final int[] argumentTypes = { 6 };
    
    public SKEW() {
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
            // set the arg collector
            ArgCollector argCol = createCollector(book);
            argCol.configure(sheet, 0, 0);
            argCol.setIgnoreErrors(true);
            
            FormulaSource source = FunctionArgs.collectArguments(book, sheet, args, argCol);
            // With fewer than three rows the factor (count-1)*(count-2) in skewness would be zero,
            // so error 1 is returned before any work; skewness repeats the same guard.
            if (source.getRowCount() < 3) {
                return new ErrorValue((byte) 1);
            }
            
            return new Double(skewness(source));
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte) 2);
        }
    }
    
    private static double skewness(FormulaSource source) throws FunctionException {
        double average = AVERAGE.averageOf(source);
        int count = source.getRowCount();
        
        if (count < 3) {
            throw new FunctionException((byte) 1);
        }
        
        double stdev = STDEV.standardDeviation(source);
        
        // All-equal data such as {2, 2, 2} has a zero standard deviation and would divide by zero
        // below, so it is reported as error 1.
        if (stdev == 0.0) {
            throw new FunctionException((byte) 1);
        }
        
        double skewness = 0.0;
        
        FormulaSource.ValueCursor vCursor = source.iterator();
        // Entries whose nextNumber throws SkipException add nothing to the sum of cubes.
        while (vCursor.hasNext()) {
            try {
                double value = vCursor.nextNumber();
                skewness += Math.pow((value-average)/stdev, 3.0);
            } catch (SkipException e) {
            }
        }
        
        // The cast makes the division floating point; for count = 4 the factor is 4 / (3 * 2) ≈
        // 0.667.
        double get = (double)count / ((count-1) * (count-2));
        skewness = get * skewness;
        
        // An overflowing sum of cubes ends up infinite or NaN and is reported as error 5 instead
        // of being returned.
        if (Double.isInfinite(skewness) || Double.isNaN(skewness)) {
            throw new FunctionException((byte) 5);
        }

        return skewness;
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
