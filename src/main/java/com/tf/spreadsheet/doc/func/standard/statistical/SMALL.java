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
 * Returns the k-th smallest of the first argument, where k comes from the second argument.
 */
public class SMALL extends AbstractFunction {
    private static final int[] argumentTypes = {3, 1};
    
    public SMALL() {
        minArgs = 1;
        functionIndex = 42;
        resultType = 1;
    }
    
    @Override
    public final int[] getArgTypes() {
        return argumentTypes;
    }
    
    /**
     * @see com.tf.spreadsheet.doc.func.AbstractFunction#expandArrayArguments(Object[])
     */
    @Override
    public final Object[][] expandArrayArguments(Object[] args) {
        return ValueResolver.expandArrayArguments(this, args);
    }
    
    @Override
    protected final Object evaluate(Workbook book, Object[] args, int sheet, 
                int row, int col, int arrayRow, int arrayCol, byte mode, boolean inArray) {
        try {
            ArgCollector argcol = createCollector(book);
            argcol.add(sheet, args[0]);
            
            double[] datas = argcol.toDoubleArray();
            
            ArgEvaluator args1 = getArgEvaluator(book);
            args1.setPosition(sheet, row, col);
            args1.setIgnoreErrors(true);
            Double k = Double.valueOf(args1.toDouble(args[1]));
            
            double value = kthSmallest(datas, toIndex(k));
            return new Double(value);
            
        } catch (FunctionException e) {
            return new ErrorValue(e.m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte) 2);
        }
    }
    
    private synchronized static double kthSmallest(final double[] arr, final int k) 
            throws FunctionException {
        // k is 1-based and must be in 1..length. Empty data, or k=4 with three values, gives error
        // 5.
        if (k <= 0 || arr.length == 0 || arr.length < k) {
            throw new FunctionException((byte) 5);
        }
        
        // sortRange sorts arr in place and returns it. With {5,1,3} and k=2 this yields sorted[1]
        // = 3.
        double[] sorted = sortRange(arr, 0, arr.length-1);
        return sorted[k-1];
    }
    
    /**
     * Recursive quicksort over the inclusive range [start, end]. A range of zero or one element is
     * left as is.
     */
    public synchronized static double[] sortRange(final double[] arr, final int start, final int end) {
        // If greater than one element
        if ( start < end ) {
            // Quicksort each half of the array
            int mid = partition(arr, start, end);
            // The values equal to the pivot that follow it are in place already.
            int next = mid + 1;
            while (next <= end && arr[next] == arr[mid])
                next++;
            sortRange(arr, start, mid-1);
            sortRange(arr, next, end);
        } 
        return arr;
    }
    
    /**
     * Partitions around the middle element and returns the pivot's final index. Elements left of
     * it are smaller; the values equal to it come right after it, then the greater ones.
     */
    private synchronized static int partition(double[] arr, int start, int end) {
        
        // Initialize the pivot value
        int mid = (start + end) >>> 1;
        // The pivot is parked at start so the scan from start+1 covers everything else.
        double t = arr[mid];
        arr[mid] = arr[start];
        arr[start] = t;
        
        // Initialize the partition
        int lne = start;
        int gt = end;
        int i = start + 1;
        
        // Partition the array
        while (i <= gt) {
            // arr[start..lne-1] holds smaller values, arr[lne..i-1] the pivot value and
            // arr[gt+1..end] greater values.
            if (arr[i] < t) {
                double temp = arr[lne];
                arr[lne] = arr[i];
                arr[i] = temp;
                lne++;
                i++;
            } else if (arr[i] > t) {
                double temp = arr[gt];
                arr[gt] = arr[i];
                arr[i] = temp;
                gt--;
            } else {
                i++;
            }
        }
        
        return lne;
    }
    
    @Override
    public final int getCategory() {
        return 1;
    }
}
