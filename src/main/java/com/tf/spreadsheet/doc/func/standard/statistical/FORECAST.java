/*
 * Predicts a value at x by least-squares linear regression over two ranges of known values.
 * evaluate reads x as a single number, collects the second and third arguments through one shared
 * ArgCollector, and hands them to linearForecast. linearForecast walks both ranges in step and
 * keeps only positions where both cursors yield numbers. It accumulates the sums from those pairs
 * and evaluates slope·x + intercept. Mismatched lengths, zero spread and non-finite results become
 * error codes.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.FormulaSource;
import com.tf.spreadsheet.doc.formula.SkipException;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgCollector;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionArgs;
import com.tf.spreadsheet.doc.func.FunctionException;

/*<detail>
<name>FORECAST</name>
<format>(<arg type="Single value">x</arg>, <arg type="Range" usage="single column or row">known_ys</arg>, <arg type="Range" usage="single column or row">known_xs</arg>)</format>
<description>This function calculates, or predicts, a future value by using existing values. The predicted value is a y-value for a given x-value. The known values are existing x-values and y-values, and the new value is predicted by using linear regression.</description>
</detail>*/

public class FORECAST extends AbstractFunction{
    
    /**
     * x takes one type code; the two ranges share a separate code.
     */
    private static final int[] paramTypes = {1, 2, 2};

    public FORECAST(){
        resultType = 0x01;

        flags = 40;

        category = 0x06;
    }
    
    @Override
    public final int[] getArgTypes() {
        return paramTypes;
    }
    
    @Override
    protected final Object evaluate(Workbook p_book, Object params[], int newRow, int newCol,
                                                      int extraFuncId, int extraCol, int extraRow,
                                                      byte af, boolean async) {
        try 
        {
            ArgEvaluator ae1;
            ae1 = getArgEvaluator(p_book);
            ae1.setPosition(newRow, newCol, extraFuncId);
            double x = ae1.toDouble(params[0]);

            ArgCollector ac2 = createCollector(p_book);
            // One collector with these settings serves both ranges, so both are gathered under the
            // same rules.
            ac2.configure(newRow, 0x40000404, 0x01000101);

            FormulaSource range2 = FunctionArgs.collectArguments(p_book, newRow, new Object[]{params[1]}, ac2);
            FormulaSource range3 = FunctionArgs.collectArguments(p_book, newRow, new Object[]{params[2]}, ac2);
            
            // range2 binds to the parameter named xValues and range3 to yValues. Inside, values
            // read from range3 play the x role in the sums and those from range2 the y role.
            double result = linearForecast(x, range2, range3);

            return new Double(result);
        }
        catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        }
        catch (Throwable ex) {
            // Unexpected failures are logged and reported as error code 2.
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte)2);
        }
    }
    
    private static double linearForecast(double x, FormulaSource xValues, FormulaSource yValues) throws FunctionException
    {        
        int count = 0;
        double yDouble;
        double sumXSqr = 0;
        double sumX = 0;
        double sumXY = 0;
        double sumY = 0;

        // Both ranges must have the same row count, otherwise error code 6.
        if (yValues.getRowCount() != xValues.getRowCount())
             throw new FunctionException((byte)6);

        FormulaSource.ValueCursor c3 = yValues.iterator();
        FormulaSource.ValueCursor c2 = xValues.iterator();
        
        
        while (c3.hasNext())
        {
            c2.hasNext();
            double xDouble;
            try
            {
                xDouble = c3.nextNumber();
            }
            catch(SkipException sE)
            {
                // the paired value is still read before the pair is skipped
                try
                {
                    c2.nextNumber();
                }
                catch(SkipException sE2)
                {
                    // noop
                }
                continue;
            }

            try
            {
                yDouble = c2.nextNumber();

                sumXSqr += xDouble*xDouble;
                sumXY += xDouble*yDouble;
                sumX += xDouble;
                sumY += yDouble;
                count++;
                
            }
            catch(SkipException sE)
            {
                // A skipped value here drops the pair whose first value was already read, so every
                // counted pair has both values and neither cursor gets ahead.
                continue;
            }

        }

        
        // d is n·Σx² − (Σx)². It is zero when fewer than two distinct x values were counted,
        // including when no pairs were counted at all, and that case gives error code 1.
        double d = (count*sumXSqr - sumX*sumX);
        if (d == 0)
            throw new FunctionException((byte)1);

        // Slope (nΣxy − ΣxΣy)/d times x plus intercept (ΣyΣx² − ΣxΣxy)/d. With pairs (1, 2) and
        // (2, 4): n = 2, Σx = 3, Σx² = 5, Σxy = 10, Σy = 6, d = 1, slope 2 and intercept 0, so x =
        // 3 predicts 6.
        double value = (count*sumXY-sumX*sumY)/d*x+(sumY*sumXSqr-sumX*sumXY)/d;      
        
        // check the infinite value
        if(Double.isInfinite(value) || Double.isNaN(value))
            throw new FunctionException((byte)5);

        return value;
    }
    
    @Override
    public final int getResultType() {
        return 1;
    }
}
