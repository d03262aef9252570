/*
 * Reports where x falls within a data set as a fraction from 0 to 1. evaluate flattens the first
 * argument to a double array, then reads x and an optional digit count, which is 3 when there is
 * no third argument. percentRank sorts the data, finds the bracketing pair with indexOfValue,
 * interpolates between their positions and passes the result with the digit count to
 * TRUNC.truncate. FunctionException codes become ErrorValue; other Throwables are logged and
 * become error code 2.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgCollector;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.basic.math.TRUNC;

/**
 * The PERCENTRANK function.
 * Returns the rank of a value in a dataset as a percentage of the dataset.
 * 
 */
public class PERCENTRANK extends AbstractFunction {
    private static final int[] ARG_TYPES = { 3, 1, 1 };

    public PERCENTRANK() {
        functionIndex = 89;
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
            double[] dataset = collector.toDoubleArray();

            ArgEvaluator ev = getArgEvaluator(wb);
            ev.setPosition(sheet, row, col);
            double x = ev.toDouble(args[1]);
            
            int significance = 3;

            if (args.length == 3) {
                Double sig = ev.toDouble(args[2]);
                significance = toInt(sig);
            }

            return new Double(percentRank(dataset, x, significance));
        } catch (FunctionException fe) {
            return new ErrorValue(fe.m_error);
        } catch (Throwable e) {
            TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);

            return new ErrorValue((byte) 2);
        }
    }
    
    private static synchronized double percentRank(final double[] dataset, double x, int significance)
            throws FunctionException {
        
    	// dataset cannot be empty; significance defaults to 3 digits when omitted.

        if (dataset.length == 0 || significance <= 0) {
            // Error 5 is raised for an empty data set or a digit count of zero or less. This check
            // also keeps indexOfValue from reading vals[-1].
            throw new FunctionException((byte) 5);
        }

        double res = 0;
        double d = 0;

        // Sort dataset in ascending order
        double[] sorted_dataset = ArraySorter.sort(dataset);
        int index = indexOfValue(sorted_dataset, x);
        // With two or more values, the loop in indexOfValue already matches an x equal to the
        // largest value. So -1 arises only for a single-value set equal to x, which yields 1.0.
        if (index == -1) {
            res = 1.0;
        } else if (index == -2) {
            // -2 means x lies below the smallest or above the largest value.
            throw new FunctionException((byte) 6);
        } else {
            // Interpolate between the surrounding values
            if (x - sorted_dataset[index] != 0) {
                d = x - sorted_dataset[index];
                d /= sorted_dataset[index + 1] - sorted_dataset[index];
            } else {
                d = 0;
            }

            // res = (index + d) / (n − 1). For data 1,2,3,4 and x = 1.5: index is 0, d is 0.5, and
            // res is 0.5/3 ≈ 0.1667 before truncation.
            res = 100.0 / (sorted_dataset.length - 1) * (index + d) / 100.0;
            res = TRUNC.truncate(res, significance);
        }

        if (Double.isInfinite(res) || Double.isNaN(res))
            throw new FunctionException((byte) 5);
        
        return res;
    }

    /**
     * Scans the sorted array for the first adjacent pair with vals[i] ≤ d ≤ vals[i+1]. With
     * duplicate values it returns the earliest such pair.
     */
    private static final synchronized int indexOfValue(double[] vals, double d) {
        int idx = -2; // no such value
        int searchLength = vals.length - 1;

        for (int i = 0; i < searchLength; i++) {
            if (vals[i] <= d && vals[i + 1] >= d) {
                return i;
            }
        }

        // Value equals the largest element
        if (vals[vals.length - 1] == d) {
            idx = -1;
        }

        return idx;
    }

    @Override
    public final int getResultType() {
        return 1;
    }
}
