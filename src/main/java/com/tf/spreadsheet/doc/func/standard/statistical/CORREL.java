/*
 * Computes the correlation coefficient of two paired ranges: evaluate gathers both arguments
 * through one paired ArgCollector into two FormulaSources and gets their covariance from the
 * public static covariance method. It then fills the two standard deviations through
 * STDEVP.pairedPopulationStdev and divides. A zero deviation gives code 1, a non-finite ratio
 * gives code 5, and unexpected exceptions are logged and become code 2.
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
 * Returns the correlation coefficient of two cell ranges.
 */
public class CORREL extends AbstractFunction {
    
    /**
     * Constructs this function.
     */
    public CORREL() {
        resultType = 1;
        argMode = ARRAY_ARG_MODE;
        helpId = 2;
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
            collector.configure(sheet, 1073742852, 16777473);
            // Paired mode is set on the one collector before either argument is gathered, and the
            // same collector serves both calls.
            collector.setPaired(true);
            FormulaSource fs0 = FunctionArgs.collectArgumentsWithAlternate(book, sheet,
                    new Object[]{args[0]}, collector, null);
            FormulaSource fs1 =  FunctionArgs.collectArgumentsWithAlternate(book, sheet,
                    new Object[]{args[1]}, collector, null);
            double covariance_ =  covariance(fs0, fs1);
            double[] meanSDs = new double[2];
            // This runs after covariance, which has already set each source's row count to the
            // number of counted pairs.
            STDEVP.pairedPopulationStdev(fs0, fs1, meanSDs); 
            // A deviation of 0 would make the division undefined, so code 1 is returned instead.
            if(meanSDs[0] == 0 || meanSDs[1] == 0) {
                throw new FunctionException((byte) 1);
            }
            // The result is the covariance over the product of the deviations; a covariance of 2
            // with deviations 1 and 4 gives 0.5.
            double result = covariance_ / (meanSDs[0] * meanSDs[1]);
            if(Double.isInfinite(result) || Double.isNaN(result)) {
                throw new FunctionException((byte) 5);
            }
            return new Double(result);
        } catch (FunctionException exc) {
            byte m_error = exc.m_error;
            return new ErrorValue(m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte) 2);
        }
                        
        
    }
    /**
     * Calculates the covariance of two formulaSources.
     * @throws FunctionException if an error occurred during the calculation.
     */
    public static synchronized double covariance(FormulaSource fs0, FormulaSource fs1) throws FunctionException {
        double product = 0;
        double[] array = new double[2];
        // averageWithCount fills array with the two reference values subtracted below and returns
        // the count used as the divisor.
        int averageWithCount_ = AVERAGE.averageWithCount(fs0, fs1, array);
        if(fs0.size() != fs1.size()) {
            throw new FunctionException((byte) 6);
        }
        FormulaSource.ValueCursor vc1 = fs0.iterator();
        FormulaSource.ValueCursor vc2 = fs1.iterator();
        // The two cursors advance together. When the first side raises SkipException, the second
        // side's value is consumed too; when only the second side skips, the first value already
        // taken is dropped. Only pairs with two numbers add to the product.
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
            // Adds the product of the paired deviations; with reference values 2 and 4, the pairs
            // (1, 2) and (3, 6) add (-1)(-2) = 2 and (1)(2) = 2.
            product += (a-array[0]) * (b-array[1]);
        }
           
        // Both sources are left reporting the pair count as their row count after this call.
        fs0.setRowCount(averageWithCount_);
        fs1.setRowCount(averageWithCount_);
        // Dividing by the count rather than count - 1 gives the population covariance; a sum of 4
        // over 2 pairs yields 2.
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
