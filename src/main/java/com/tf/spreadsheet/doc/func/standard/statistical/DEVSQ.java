/*
 * Sums the squared deviations of a set of numbers from their mean. evaluate gathers all arguments
 * into one FormulaSource through an ArgCollector set to ignore empty values. sumSquaredDeviations
 * then makes two passes over it: AVERAGE.averageOf computes the mean, and a cursor adds (value −
 * mean)² for each number. Errors come back as ErrorValue codes instead of exceptions.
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

/*<detail>
<name>DEVSQ</name>
<format>(<arg type="Range" usage="a list of ranges">range1, range2, ...</arg>)</format>
<description>This function returns the sum of squares of deviations of data from their sample mean.</description>
</detail>*/

public class DEVSQ extends AbstractFunction {

    /**
     * A single type code that covers the whole list of ranges.
     */
    private static final int[] paramTypes = { 6 };


    public DEVSQ(){
        resultType = 0x01;

        flags = 102;

        category = 0x01;
    }

    @Override
    public final int[] getArgTypes(){

        return paramTypes;
    }

    @Override
    protected final Object evaluate(Workbook p_book, Object params[], int newRow, int newCol,
                                             int extraFuncId, int extraCol, int extraRow,
                                             byte af, boolean async) {

        try {
            // make an argument collector obtained from the given book object
            ArgCollector ac = createCollector(p_book);
            ac.configure(newRow, 0, 0);
            // allow to skip the ignorable values from the aggregate operation
            ac.setIgnoreEmpty(true);

            // collected and evaluated values for the parameter 1
            FormulaSource source1 = FunctionArgs.collectArguments(p_book, newRow, params, ac);

            return new Double(sumSquaredDeviations(source1));
         } catch (FunctionException fre) {
             return new ErrorValue(fre.m_error);
         } catch (Throwable t) {
             TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
             return new ErrorValue((byte)2);
         }
    }

    /**
     * For the values 1, 2, 3 the mean is 2 and the result is 1 + 0 + 1 = 2.
     */
    private static double sumSquaredDeviations(FormulaSource p_range) throws FunctionException {

        double mean = AVERAGE.averageOf(p_range);
        int count = p_range.getRowCount();
        // An argument list with no collected rows gives error code 5.
        if(count == 0) throw new FunctionException((byte)5);

        double sum = 0;
        FormulaSource.ValueCursor cr = p_range.iterator();
        while (cr.hasNext()) {
            try {
                double value = cr.nextNumber();
                sum += Math.pow((value - mean), 2);
            } catch (SkipException ex) {
                continue;
            }
        }

        // Overflow of the squared terms shows up as an infinite sum and is reported as error code
        // 5 rather than returned.
        if (Double.isInfinite(sum) || Double.isNaN(sum)) throw new FunctionException((byte)5);

        return sum;
    }


    @Override
    public final int getResultType(){
        return 1;
    }


    @Override
    public final boolean acceptsArrays(){
        // Array constants are accepted as arguments, while acceptsReferences below returns false.
        return true;
    }


    @Override
    public final boolean acceptsReferences(){
        return false;
    }
}
