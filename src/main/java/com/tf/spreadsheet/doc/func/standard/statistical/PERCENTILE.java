/*
 * Returns the value found at fraction k through a data set in sorted order, interpolating linearly
 * between the two neighbouring values. evaluate flattens the first argument into a double array
 * with the collector and reads k as a single number through the evaluator. percentileOf then
 * validates both inputs and computes the result. FunctionException codes pass through as
 * ErrorValue; any other Throwable is logged and becomes error code 2.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgCollector;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * The PERCENTILE function.
 * Returns the k-th percentile of values in an onedim refer.
 * 
 */
public class PERCENTILE extends AbstractFunction {
    private static final int[] ARG_TYPES = { 3, 1 };

    public PERCENTILE() {
        minArgs = 1;
        
        functionIndex = 88;
        category = 1;
    }

    @Override
    public final int[] getArgTypes() {
        return ARG_TYPES;
    }

    @Override
    protected final Object evaluate(Workbook wb, Object[] args, int sheet, int row, int col, int arrayRow,
            int arrayCol, byte mode, boolean inArray) {
        try {
            // Collect args
            ArgCollector collector = createCollector(wb);
            collector.add(sheet, args[0]);

            double values[] = collector.toDoubleArray();
            
            ArgEvaluator ev = getArgEvaluator(wb);
            ev.setPosition(sheet, row, col);
            double k = ev.toDouble(args[1]);

            return new Double(percentileOf(values, k));
        } catch (FunctionException fe) {
            return new ErrorValue(fe.m_error);
        } catch (Throwable e) {
            TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);

            return new ErrorValue((byte) 2);
        }
    }

    private static synchronized double percentileOf(double[] vals, double k) throws FunctionException {
    	// vals[] cannot be empty.
        if (vals.length == 0 || vals.length > 8191) {
            // Error 5 is raised for an empty set or for more than 8191 values.
            throw new FunctionException((byte) 5);
        }

        if (k < 0 || k > 1) {
            throw new FunctionException((byte) 5);
        }

        // This equals k·(n−1), the position in the sorted array. For example, 5 values and k = 0.3
        // give rank 1.2 and index 1.
        double rank = (k * 100.0) / (100.0 / (double)(vals.length - 1));
        int index = (int)rank;

        double diff, _rank;

        try {
            if (vals.length == 1) {
                // With one value the divisor 100/0 is infinite, so rank is 0 and that single value
                // is returned for any valid k.
                _rank = vals[index];
            } else {
                double[] sortedVals = ArraySorter.sort(vals);

                // When rank lands on the last index, within the tolerance, the maximum is returned
                // directly, because index + 1 would point past the end.
                if ((Math.abs(rank - (vals.length - 1))) < 1E-7)
                    return sortedVals[sortedVals.length - 1];

                diff = sortedVals[index + 1] - sortedVals[index];
                // For sorted values 10,20,30,40,50 and rank 1.2, diff is 30 − 20 = 10, scaled by
                // the fraction 0.2 to 2, giving 22.
                diff = (diff / 100.0) * ((rank - index) * 100.0);
                _rank = sortedVals[index] + diff;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // An index outside the array is reported as error 5.
            throw new FunctionException((byte) 5);
        }

        // A non-finite result is reported as error 5.
        if (Double.isInfinite(_rank) || Double.isNaN(_rank))
            throw new FunctionException((byte) 5);
        //Error case check
        return _rank;
    }

    @Override
    public final int getResultType() {
        return 1;
    }
}
