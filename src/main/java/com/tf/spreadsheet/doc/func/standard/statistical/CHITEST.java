/*
 * Runs the chi-squared test on an observed and an expected range: evaluate turns each argument
 * into a RangeValue and installs one shared number converter on both. chiSquareTest then compares
 * the ranges cell by cell, sums the statistic, derives the degrees of freedom from the range shape
 * and passes both to CHIDIST.chiDistribution. Argument errors map to their own codes; unexpected
 * exceptions are logged and returned as code 2.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.NumberConverter;
import com.tf.spreadsheet.doc.formula.RangeValue;
import com.tf.spreadsheet.doc.formula.ValueCoercer;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
* Returns the test for independence. CHITEST returns the value from the chi-squared (c2) 
* distribution for the statistic and the appropriate degrees of freedom. You can use chi-squared 
* tests to determine whether hypothesized results are verified by an experiment.
*/ 
public class CHITEST extends AbstractFunction {
    
    /**
     * Constructs this function
     */
    public CHITEST() {
        helpId = 101;
        flags = 17;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public final int[] getArgTypes() {
        return argTypes;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected final Object evaluate(final Workbook book, Object[] args, int row, int col, int rn, int cn, int asn, byte b, boolean bb) {
        try {
               RangeValue observed = null; 
            // A plain number becomes a one-cell range, a RangeValue is used as is and an
            // Object[][] array is wrapped; an ErrorRange returns its own code and any other type
            // gives code 2. The same ladder repeats for the expected argument.
            if(args[0] instanceof Number ){ 
                observed = new RangeValue(args[0]); 
            } else if(args[0] instanceof RangeValue ){ 
                observed = (RangeValue) args[0]; 
            }  else if(args[0] instanceof Object[][] ){ 
                Object[][] oa = (Object[][]) args[0]; 
                observed = new RangeValue(oa); 
            } else { 
                if(args[0] instanceof ErrorRange){ 
                    return new ErrorValue(((ErrorRange)args[0]).getCode()); 
                } else { 
                    return new ErrorValue((byte) 2); 
                } 
            } 
             
            RangeValue expected = null; 
            if(args[1] instanceof Number ){ 
                expected = new RangeValue(args[1]); 
            } else if(args[1] instanceof RangeValue ){ 
                expected = (RangeValue) args[1]; 
            } else if(args[1] instanceof Object[][] ){ 
                Object[][] oa = (Object[][]) args[1]; 
                expected = new RangeValue(oa); 
            } else { 
                if(args[1] instanceof ErrorRange){ 
                    return new ErrorValue(((ErrorRange)args[1]).getCode()); 
                } else { 
                    return new ErrorValue((byte) 2); 
                } 
            } 
            // Both ranges share one converter that uses the workbook's 1904 date setting, so
            // values are turned into numbers the same way on both sides.
            final boolean coercionFlag = book.getCalcOptions().usesDate1904(); 
                    observed.numberConverter = expected.numberConverter = new NumberConverter() { 
                @Override 
                public final double toNumber(Object o) { 
                    return ValueCoercer.toNumber(book, coercionFlag, true, o); 
                } 
            }; 
            return new Double(chiSquareTest(observed, expected));
            
        } catch (FunctionException exc) {
            return new ErrorValue(exc.m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte) 2);
        } 
    }
    /**
     * Calculate the chi square test of two ranges.
     * @param observed the observed range.
     * @param expected the expected range.
     * @return chi square test.
     * @throws FunctionException
     */
    private double chiSquareTest(RangeValue observed, RangeValue expected) throws FunctionException {
        int rowsO = observed.getRowCount();
        int colsO = observed.getColumnCount();
        int rowsE = expected.getRowCount();
        int colsE = expected.getColumnCount();
        // Ranges of different shape give code 6, and so does a pair of single cells, which would
        // otherwise reach the degree step below with zero degrees.
        if (rowsO != rowsE || colsO != colsE) {
            throw new FunctionException((byte) 6);
        }
        
        //if both of single cells.
        if (rowsO == 1 && colsO == 1) {
            throw new FunctionException((byte) 6);
        }
        
        //check if both is equals
        int rows = observed.getRowCount();
            int cols = observed.getColumnCount();

            boolean resultEq = true;
        
            if (rows != expected.getRowCount() || cols != expected.getColumnCount())
                resultEq = false;
            else {
                searchEq : 
                    for (int row = 0; row < rows; row++)
                        for (int col = 0; col < cols; col++) {
                            if (observed.getNumber(row, col) != expected.getNumber(row, col)) {
                                resultEq = false;
                                break searchEq;
                            }
                        }
            }
		
            if (resultEq)
                return 1.0d;
        
        double testResult = 0.0;
        double oValue = 0.0;
        double eValue = 0.0;
        int crNoneNumber = 0;
        for (int row = 0; row < rowsO; row++) {
            for (int col = 0; col < colsO; col++) {
                try {
                oValue = observed.getNumber(row, col);
                eValue = expected.getNumber(row, col);
                } catch(FunctionException e) {
                    throw e;
                }
                //Exclude the text or empty cell.
                if (Double.isNaN(oValue) || Double.isNaN(eValue)) {
                    crNoneNumber++;
                    } else {
                        if (eValue == 0.0) {
                            throw new FunctionException((byte) 1);
                        }
                        // Each numeric pair adds (observed - expected)^2 / expected; an observed
                        // 12 against an expected 10 adds 4 / 10 = 0.4.
                        double differentCell = Math.pow(oValue - eValue, 2);
                        testResult += differentCell / eValue;
                    }
            }
        }
        
        // If no cell pair was numeric, there is no statistic to test and code 1 is returned.
        if (rowsO * colsO == crNoneNumber) {
            throw new FunctionException((byte) 1);
        }
        
        // For degrees of freedom, a table of at least two rows and two columns uses (rows - 1) *
        // (columns - 1), a single row uses columns - 1 and a single column uses rows - 1. A 2-by-3
        // table gives 2, and a 1-by-5 row gives 4.
        int degree = 0;
        if(rowsE > 1 && colsE > 1) {
            degree = (rowsE - 1) * (colsE - 1);
        } else if (rowsE == 1 && colsE > 1) {
            degree = colsE - 1;
        } else {
            degree = rowsE - 1;
        }
        
    
        // The probability comes from the shared chi-squared routine, whose own range checks also
        // apply to the statistic and the degrees.
        double result =  CHIDIST.chiDistribution(testResult, degree);
        if (Double.isInfinite(result) || Double.isNaN(result)) {
            throw new FunctionException((byte) 5);
        }
        return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int getForceScalarArgMask() {
        return 1;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean acceptsArrays() {
        return false;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean acceptsReferences() {
        return true;
    }
     
    /** arguments */
    private static final int[] argTypes = 
        {2, 2};
}
