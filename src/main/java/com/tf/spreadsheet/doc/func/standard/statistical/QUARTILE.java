/*
 * Returns the minimum, a quartile or the maximum of a data set, interpolating linearly in sorted
 * order. evaluate flattens the first argument to a double array and reads the quartile number,
 * which toInt converts to an int. quartile then validates both inputs and interpolates.
 * expandArrayArguments hands array expansion to ValueResolver. FunctionException codes become
 * ErrorValue; other Throwables are logged and become error code 2.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.ValueResolver;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgCollector;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * The QUARTILE function.
 * Returns the quartile of a data set.
 * 
 */
public class QUARTILE extends AbstractFunction {
    private static final int[] ARG_TYPES = { 3, 1 };

    public QUARTILE() {
        minArgs = 1;

        functionIndex = 42;
        category = 1;
    }

    @Override
    public final int[] getArgTypes() {
        return ARG_TYPES;
    }

    @Override
    public final Object[][] expandArrayArguments(Object[] args) {
        return ValueResolver.expandArrayArguments(this, args);
    }

    @Override
    protected final Object evaluate(Workbook wb, Object[] args, int sheet, int row, int col, int arrayRow,
            int arrayCol, byte mode, boolean inArray) {
        try {
            // Collect args
            ArgCollector collector = createCollector(wb);
            collector.add(sheet, args[0]);
            
            double[] vals = collector.toDoubleArray();

            ArgEvaluator ev = getArgEvaluator(wb);
            ev.setPosition(sheet, row, col);
            Double qu = ev.toDouble(args[1]);

            return new Double(quartile(vals, toInt(qu)));
        } catch (FunctionException fe) {
            return new ErrorValue(fe.m_error);
        } catch (Throwable e) {
            TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);

            return new ErrorValue((byte) 2);
        }
    }
    
    private static synchronized double quartile(double[] array, int quart) throws FunctionException {
        // Error 5 is raised for an empty set or for more than 8191 values.
        if ((array.length == 0) || (array.length > 8191)) {
            throw new FunctionException((byte) 5);
        }

        // Only quartile numbers 0 to 4 are accepted.
        if (quart < 0 || quart > 4) {
            throw new FunctionException((byte) 5);
        }

        double[] sorted_array = ArraySorter.sort(array);
                
        // rank = quart/4 · (n−1). For example, 6 values and quart 1 give rank 1.25.
        double rank = (0.25 * quart) * (sorted_array.length - 1);
        
        double index;
        double myRank, res;
        index = rank;

        int ceilIndex = (int)index;
        // The cast drops the fraction, so ceilIndex holds the integer part of rank and myRank
        // holds the remainder.
        myRank = rank - ceilIndex;

        // Quart 4, or a single-value set, lands on the last index. The maximum is taken directly
        // there, because ceilIndex + 1 would point past the end.
        if (Math.abs(rank - (sorted_array.length - 1)) < 0.000001) {
            res = sorted_array[sorted_array.length - 1];
        } else {
            // For sorted values 1,2,4,7,8,9 and rank 1.25: 0.75·2 + 0.25·4 = 2.5.
            res = ((1 - myRank) * sorted_array[ceilIndex] + myRank * sorted_array[ceilIndex+1]);
        }
        
        // A non-finite result is reported as error 5.
        if (Double.isInfinite(res) || Double.isNaN(res))
            throw new FunctionException((byte) 5);

        return res;
    }

    @Override
    public final int getResultType() {
        return 1;
    }
}
