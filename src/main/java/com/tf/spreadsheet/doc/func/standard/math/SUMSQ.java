/*
 * Sums the squares of numbers, and offers static helpers that do the same over FormulaSource
 * cursors. evaluate gathers all arguments with an ArgCollector, limited to numbers, and passes the
 * resulting double array to sumOfSquares. sumOfPairs and the two-range helper read values one at a
 * time, drop any that raise SkipException or are NaN, and write how many they used back through
 * setRowCount. Each helper raises error code 5 for a non-finite sum, using @SneakyThrows so the
 * checked exception needs no throws clause.
 */
package com.tf.spreadsheet.doc.func.standard.math;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.FormulaSource;
import com.tf.spreadsheet.doc.formula.SkipException;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgCollector;
import com.tf.spreadsheet.doc.func.FunctionException;
import lombok.SneakyThrows;

/**
 * 모든 선택된 인자의 제곱을 더해주는 함수 클래스
 */
public class SUMSQ extends AbstractFunction {

    private static final int[] argTypes = {6};
    
    @Override
    public final int[] getArgTypes() {return argTypes;}
    
    @Override
    public final int getResultType(){return 1;}
    
    /**
     * Default constructor.
     */
    public SUMSQ(){ 
        argMode = 1;
        resultType = 103;
        flags = 1;
    }
    
    @Override
    public final boolean acceptsReferences() {
        return true;
    }

    @Override
    public final boolean isScalarOnly() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final Object evaluate(Workbook wb, Object[] args, 
            int sheet, int row, int col, int arrayRow, int arrayCol, 
            byte mode, boolean inArray) {
        
        try {
            final ArgCollector coll = createCollector(wb);
            coll.collect(sheet, args, 2, 0);
            coll.setNumbersOnly(true);
            final double[] tempArgs = coll.toDoubleArray();
            return new Double(sumOfSquares(tempArgs));

        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable th) {
            TFLog.trace(TFLog.Category.CALC , th.getMessage(), th);
            return new ErrorValue((byte) 2);
        }
    }
    
    @SneakyThrows
    public static synchronized double sumOfSquares(final double[] numbers) {
        // NaN entries are skipped, so {3, NaN, 4} gives 9 + 16 = 25 and an empty array gives 0.
        double retVal = 0.0d;
        for (int i = 0, I = numbers.length; i < I; i++) {
            if (Double.isNaN(numbers[i]) == false) {
                retVal += numbers[i] * numbers[i];
            }
        }
        
        // Only overflow can make retVal infinite here, since NaN inputs were never added.
        if(Double.isInfinite(retVal) || Double.isNaN(retVal)) {
            throw new FunctionException((byte) 5);
        }else {
            return retVal;
        }                
    }

    @SneakyThrows
    public static synchronized double sumOfSquaresOfPairs(final FormulaSource fs) {
        // Each value that is neither skipped nor NaN adds its square and counts once. Example: {2,
        // skipped, NaN, 3} gives 13 with count 2.
        double retVal = 0.0d;
        int count = 0;
        final FormulaSource.ValueCursor vc = fs.iterator();
        while (vc.hasNext()) {
            try {
                final double tmp = vc.nextNumber();
                if (Double.isNaN(tmp)) {
                    continue;
                }
                retVal += tmp * tmp;
                count++;
                
            } catch (final SkipException ignore) {
            }
        }
        
        // This overwrites the source's row count with the number of values used; it runs even when
        // the sum then fails with code 5.
        fs.setRowCount(count);
        if (Double.isInfinite(retVal) || Double.isNaN(retVal)) {
            throw new FunctionException((byte) 5);
        } else {
            return retVal;
        }
    }
    
    @SneakyThrows
    public static synchronized int sumOfSquaresOfTwoRanges(
            final FormulaSource fs0, final FormulaSource fs1, final double[] results) {
        
        // Walks both sources in step with fs0 setting the length. The sums of squares go into
        // results[0] and results[1], so results needs room for two entries. The return value
        // counts positions where both values were numbers and not NaN. count0 and count1 track,
        // per source, the positions whose value was read and used or stood opposite a skipped
        // partner.
        double sftRet0 = 0.0d;
        double sftRet1 = 0.0d;
        int count = 0;

        int count0 = 0;
        int count1 = 0;
        
        final FormulaSource.ValueCursor vc0 = fs0.iterator();
        final FormulaSource.ValueCursor vc1 = fs1.iterator();
        
        // The loop ends only when vc0 runs out; the result of vc1.hasNext() is not checked.
        while (vc0.hasNext()) {
            
            vc1.hasNext();
            
            double value0 = 0d;
            double value1 = 0d;
            
            try {
                // When fs0's value is skipped, fs1 is still advanced so later positions stay
                // paired, and count1 rises if that partner was read, though nothing is summed.
                value0 = vc0.nextNumber();
            } catch (final SkipException se) {
                try {
                    value1 = vc1.nextNumber();
                    count1++;
                } catch (final SkipException se1) {
                    se1.toString();
                }
                continue;
            }
            
            try {
                // When fs1's value is skipped, count0 rises for the value already read from fs0,
                // which is not summed.
                value1 = vc1.nextNumber();
            } catch (final SkipException se) {
                count0++;
                continue;
            }
            
            // A NaN on either side drops the position from all three counts and both sums.
            if (Double.isNaN(value0) || Double.isNaN(value1)) {
                continue;
            }
            
            sftRet1 += value1 * value1;
            count++;
            count0++;
            count1++;
            sftRet0 += value0 * value0;
        }
        
        // Example: fs0 {1, skip, 3} and fs1 {2, 5, 4}. Position one adds 1 and 4, position two
        // only raises count1, and position three adds 9 and 16. So results = {10, 20}, count = 2,
        // count0 = 2 and count1 = 3.
        fs0.setRowCount(count0);
        fs1.setRowCount(count1);
        
        if (Double.isInfinite(sftRet0) || Double.isNaN(sftRet0)
                || Double.isInfinite(sftRet1) || Double.isNaN(sftRet1)) {
            throw new FunctionException((byte) 5);
        } else {
            results[0] = sftRet0;
            results[1] = sftRet1;
            return count;
        }
    }
}
