/*
 * Returns the k-th largest number among the first argument's values. The numbers are gathered into
 * a double array and k is read from the second argument. The array is then sorted in place in
 * descending order, so element k - 1 is the answer. A FunctionException raised anywhere becomes an
 * ErrorValue carrying its own code, and any other throwable is logged and becomes an ErrorValue
 * with code 2.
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
 * A LARGE function.
 */
public class LARGE extends AbstractFunction {

    private static final int[] argTypes = {3, 1};

    public LARGE() {
        resultType = 1;
        flags = 42;
        argumentClass = 1;
    }

    @Override
    public final int[] getArgTypes() {
        return argTypes;
    }

    @Override
    public final Object[][] expandArrayArguments(Object[] cells) {
        return ValueResolver.expandArrayArguments(this, cells);
    }

    @Override
    protected final Object evaluate(Workbook workbook, Object[] cells, int sheet, int row, int col, int arrayRow, int arrayCol, byte mode, boolean inArray) {
        try {
            ArgCollector coll = createCollector(workbook);
            coll.add(sheet, cells[0]);
            coll.setNumbersOnly(true);

            double[] nums = coll.toDoubleArray();

            ArgEvaluator eval = getArgEvaluator(workbook);
            eval.setPosition(sheet, row, col);
            double dk = eval.toDouble(cells[1]);
            int k = toInt(Double.valueOf(dk));

            // k must lie from 1 to the count of numbers. With three numbers, for example, k of 0
            // or 4 raises code 5, and an empty set fails for every k.
            if(k <= 0 || nums.length == 0 || nums.length < k) {
                throw new FunctionException((byte) 5);

            }


            // The whole array is sorted even though only one element is read. With nums {3, 9, 5}
            // and k 2, the sorted array is {9, 5, 3}, and index 1 gives 5.
            double ret = LARGE.sortDescending(nums, 0, nums.length - 1)[k - 1];
            return new Double(ret);

        } catch(FunctionException e) {
            byte errCode = e.m_error;
            return new ErrorValue(errCode);
        } catch (Throwable e) {
            TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
            return new ErrorValue((byte) 2);
        }
    }

    /**
     * Sorts the range [lo, hi] of the array in descending order (quicksort) and returns the array.
     */
    public static double[] sortDescending(double[] a, int lo, int hi) {
        if (lo < hi) {
            // The unsigned shift gives the correct middle index even if lo + hi overflows int.
            int pivotIndex = (lo+hi)>>>1;

            // The pivot is swapped into a[lo] so the partition scan can start at lo + 1.
            double pivotValue = a[pivotIndex];
            a[pivotIndex] = a[lo];
            a[lo] = pivotValue;

            int lt = lo;
            int gt = hi;
            int i = lo + 1;
            while (i <= gt) {

                // Invariant: a[lo..lt-1] holds values greater than the pivot, a[lt..i-1] values
                // equal to it and a[gt+1..hi] values less than it.
                if (a[i] > pivotValue) {
                    double tmp = a[lt];
                    a[lt] = a[i];
                    a[i] = tmp;
                    lt++;
                    i++;
                } else if (a[i] < pivotValue) {
                    double tmp = a[gt];
                    a[gt] = a[i];
                    a[i] = tmp;
                    gt--;
                } else {
                    i++;
                }

            }

            // a[lt..gt] holds the pivot value at its final sorted positions, so neither
            // recursive call includes it.
            LARGE.sortDescending(a, lo, lt - 1);
            LARGE.sortDescending(a, gt + 1, hi);
        }
        // The same array is returned, now sorted over [lo, hi], so callers can index the result
        // directly.
        return a;
    }

	@Override
	public final int getResultType() {
		return 1;
	}
}
