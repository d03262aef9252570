/*
 * Returns the population covariance of two paired ranges: evaluate gathers both arguments through
 * one paired ArgCollector into FormulaSources. The private covariance method walks them in step,
 * summing the products of deviations and dividing by the pair count. It follows the same steps as
 * CORREL's covariance, adds checks for empty sources and a non-finite sum, and leaves the sources'
 * row counts unchanged. FunctionException codes become ErrorValues; other exceptions are logged
 * and give code 2.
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

/**
 * Returns covariance, the average of the products of paired deviations.
 * 
 */
public class COVAR extends AbstractFunction {
    
    /**
     * Constructs this function.
     */
    public COVAR() {
        resultType = 1;
        argMode = ARRAY_ARG_MODE;
        helpId = 9;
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
    protected final Object evaluate(Workbook book, Object[] args, int sheet,
                              int row, int col, int arrayRow, 
                              int arrayCol, byte mode, boolean inArray) {
        try {
            ArgCollector collector = createCollector(book);
            // The collector is configured with a different value from CORREL's, then set to paired
            // mode before either argument is gathered.
            collector.configure(sheet, 1073742848, 16777473);
            collector.setPaired(true);
            FormulaSource fs0 = FunctionArgs.collectArgumentsWithAlternate(book, sheet,
                    new Object[]{args[0]}, collector, null);
            FormulaSource fs1 =  FunctionArgs.collectArgumentsWithAlternate(book, sheet,
                    new Object[]{args[1]}, collector, null);
            return new Double(covariance(fs0, fs1));
        } catch (FunctionException exc) {
            return new ErrorValue(exc.m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte) 2);
        }
    }
    /**
     * Calculates the covariance of two FormulaSources.
     * @throws FunctionException
     */
    private static double covariance(FormulaSource fs0, FormulaSource fs1) throws FunctionException {
        // Sources of different size give code 6 before any averaging, and empty sources give code
        // 1 right after averaging.
        if(fs0.size() != fs1.size()) {
            throw new FunctionException((byte) 6);
        }
        double product = 0;
        double[] array = new double[2];
        // averageWithCount fills array with the reference values subtracted from each side and
        // returns the count used as the divisor.
        int averageWithCount_ = AVERAGE.averageWithCount(fs0, fs1, array);
        if(fs0.size() == 0 || fs1.size() == 0) {
            throw new FunctionException((byte) 1);
        }
        FormulaSource.ValueCursor vc1 = fs0.iterator();
        FormulaSource.ValueCursor vc2 = fs1.iterator();
        // The cursors advance together. A SkipException on the first side also consumes the second
        // side's value, and one on the second side drops the first value already read, so only
        // pairs of two numbers contribute.
        while (vc1.hasNext()) {
             vc2.hasNext();
            double a;
            try {
                a = vc1.nextNumber();
            } catch (SkipException skip) {
                // skip the paired value as well
                try {
                    vc2.nextNumber();
                } catch (SkipException ignored) {
                }
                continue;
            }
            double b;
            try {
                b = vc2.nextNumber();
            } catch (SkipException skip) {
                continue;
            }
            // With reference values 2 and 4, the pairs (1, 2) and (3, 6) add (-1)(-2) + (1)(2) =
            // 4.
            product += (a-array[0]) * (b-array[1]);
        }
        // An overflowing or undefined sum gives code 5 instead of a number.
        if(Double.isInfinite(product) || Double.isNaN(product) ) {
            throw new FunctionException((byte) 5);
        }
        // Dividing by the pair count, not count - 1, gives the population covariance: a sum of 4
        // over 2 pairs returns 2.
        return product / averageWithCount_;
        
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
    
    /** the arguments */
    private static final int[] argTypes = {2, 2};
}
