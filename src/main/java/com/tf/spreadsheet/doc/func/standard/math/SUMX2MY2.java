/*
 * Sums x² - y² over the paired values of two ranges or arrays. evaluate configures one
 * ArgCollector and uses it to turn the first argument into fsX and the second into fsY.
 * sumX2MinusY2 then requires equal row counts and walks both cursors in step, with X setting the
 * length. Different row counts give error 6, and no usable pair gives error 1. A FunctionException
 * becomes an ErrorValue, and other throwables are logged and give code 2.
 */
package com.tf.spreadsheet.doc.func.standard.math;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.FormulaSource;
import com.tf.spreadsheet.doc.formula.SkipException;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgCollector;
import com.tf.spreadsheet.doc.func.FunctionArgs;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * 2개의 범위 또는 배열에서 해당 값들의 제곱값의 차이를 합산해주는 함수 클래스
 */
public class SUMX2MY2 extends AbstractFunction{


    private static final int[] argTypes = {2, 2};
    
    @Override
    public final int[] getArgTypes() {return argTypes;}

    @Override
    public final int getResultType(){return 1;}

    public SUMX2MY2(){
        argMode = 1;
        maxArgs = MAX_ARG_COUNT;
        resultType = 9;
        flags = 0x11;
    }
    
    @Override
    public final boolean acceptsReferences() {
        return true;
    }

    @Override
    public final boolean isScalarOnly() {
        return false;
    }

    @Override
    protected final Object evaluate(Workbook wb, Object[] args, int sheet, int row, int col, 
            int arrayRow, int arrayCol, byte mode, boolean inArray) {

        try {
            final ArgCollector coll = createCollector(wb);
            coll.configure(sheet, 1073742852, 16777473);
            // Each argument is wrapped in its own one-element array so each FormulaSource holds
            // only that argument's values; X is collected before Y with the same collector.
            FormulaSource fsX = FunctionArgs.collectArguments(wb, sheet, new Object[]{args[0]}, coll);
            FormulaSource fsY = FunctionArgs.collectArguments(wb, sheet, new Object[]{args[1]}, coll);
            final Double sumX2MinusY2 = new Double(sumX2MinusY2(fsX, fsY));
            return  sumX2MinusY2;
            
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable th) {
            TFLog.trace(TFLog.Category.CALC , th.getMessage(), th);
            return new ErrorValue((byte) 2);
        }
    }
    
    /**
     * A pair adds x² - y² only when both values are read without SkipException and neither is NaN.
     * Example: X {3, 1, 5} and Y {2, 1, NaN} give (9 - 4) + (1 - 1) = 5 with count 2, and the NaN
     * pair is left out.
     */
    private static synchronized double sumX2MinusY2(FormulaSource fsX, FormulaSource fsY) throws FunctionException {
        double retVal = 0.0d;
        // Row counts are compared before any value is read, so a shape mismatch gives code 6 even
        // if every value would have been skipped.
        if (fsX.getRowCount() != fsY.getRowCount()) {
            throw new FunctionException((byte) 6);
        }
        int count = 0;
        final FormulaSource.ValueCursor vcX = fsX.iterator();
        final FormulaSource.ValueCursor vcY = fsY.iterator();
        
        while (vcX.hasNext()) {
            // The return value of vcY.hasNext() is not used; only vcX decides when the loop stops.
            vcY.hasNext();
            final double tmpX;
            try {
                tmpX = vcX.nextNumber();
            } catch (final SkipException se) {
                // 건너뛴 X 값과 짝이 되는 Y 값도 읽고 넘어간다.
                try {
                    vcY.nextNumber();
                } catch (final SkipException ignore) {
                }
                continue;
            }
            final double tmpY;
            try {
                // If Y is skipped, the X value already read is dropped and that position adds
                // nothing.
                tmpY = vcY.nextNumber();
            } catch (final SkipException ignore) {
                continue;
            }

            if (Double.isNaN(tmpX) || Double.isNaN(tmpY)) {
                continue;
            }
            
            retVal += tmpX * tmpX - tmpY * tmpY;
            count++;
        }
        
        // Code 1 is raised when no pair was used, even though retVal would be 0, so two ranges of
        // only text or blanks give an error, not 0.
        if (count == 0) {
            throw new FunctionException((byte) 1);
        } else {
            return retVal;
        }
    }
}
