/*
 * Computes population standard deviation with the one-pass formula sqrt((nΣx² − (Σx)²)/n²), in
 * three forms: over a double array, over a FormulaSource, and over two sources at once. evaluate
 * collects the arguments with booleans included and uses the FormulaSource form, which STDEVPA
 * calls as well. The sums come from SUM and SUMSQ. populationStdevOfRange declares no checked
 * exception yet still lets a FunctionException out through sneakyThrow, so callers catching
 * FunctionException receive its code unchanged.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.FormulaSource;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgCollector;
import com.tf.spreadsheet.doc.func.FunctionArgs;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.basic.math.SUM;
import com.tf.spreadsheet.doc.func.standard.math.SUMSQ;

public class STDEVP extends AbstractFunction {
    private static final int[] argumentTypes = {6};

    public STDEVP() {
        minArgs = 1;
        functionIndex = 98;
        resultType = 1;
    }
    @Override
    public final int[] getArgTypes() {
        return argumentTypes;
    }
    @Override
    protected final Object evaluate(final Workbook book, final Object[] args, final int x,
            final int y, final int rangeType, final int number, final int refType, final byte type,
            final boolean arrayFormulaCellOnly) {
        try {
            ArgCollector argCol = createCollector(book);
            argCol.configure(x, 0, 0);
            argCol.setIncludeBooleans(true);
            FormulaSource source = FunctionArgs.collectArguments(book, x, args, argCol);
            double result = STDEVP.populationStdevOfRange(source);
            return new Double(result);
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte) 2);
        }
    }

    /**
     * Array form: the sums are taken first and the empty check follows, so an empty array yields
     * error 1.
     */
    public synchronized static double populationStdev(final double[] values)
            throws FunctionException {
        double sumX = SUM.sum(values);
        double sumXX = SUMSQ.sumOfSquares(values);
        if (values.length == 0) {
            throw new FunctionException((byte) 1);
        }
        // Example {2, 4, 4, 4, 5, 5, 7, 9}: n = 8, Σx = 40, Σx² = 232, (8·232 − 1600)/64 = 4, so
        // the result is 2.
        double std = values.length * sumXX - (sumX * sumX);
        std = std / ((double) values.length * values.length);
        std = Math.sqrt(Math.max(0, std));
        // A slightly negative variance from rounding is treated as zero; a NaN or infinite result
        // is reported as error 1.
        if (Double.isInfinite(std) || Double.isNaN(std)) {
            throw new FunctionException((byte) 1);
        }
        return std;
    }

    /**
     * Source form: n is the source's row count, and the same formula, clamp and error rules as the
     * array form apply.
     */
    public synchronized static double populationStdevOfRange(final FormulaSource source) {
        try {
            double sumX = SUM.sum(source);
            double sumXX = SUMSQ.sumOfSquaresOfPairs(source);
            int count = source.getRowCount();
            if (count == 0) {
                throw new FunctionException((byte) 1);
            }
            double std = count * sumXX - (sumX * sumX);
            std = std / ((double) count * count);
            std = Math.sqrt(Math.max(0, std));
            if (Double.isInfinite(std) || Double.isNaN(std)) {
                throw new FunctionException((byte) 1);
            }
            return std;
        } catch (Throwable t) {
            // Every throwable, FunctionException included, is rethrown unchanged; the throw
            // keyword only tells the compiler the method ends here.
            throw sneakyThrow(t);
        }
    }
    /**
     * Paired form: fills out[0] and out[1] with population deviations built from the index-0 and
     * index-1 sums of SUM.sumPairs and SUMSQ.sumOfSquaresOfTwoRanges, and returns the pair count;
     * out needs at least two slots.
     */
    public synchronized static int pairedPopulationStdev(final FormulaSource in1,
            final FormulaSource in2, final double[] out) throws FunctionException {
        double[] sumXY = new double[2];
        int count = SUM.sumPairs(in1, in2, sumXY);
        // No counted pair means no deviation, so error 1.
        if (count == 0) {
            throw new FunctionException((byte) 1);
        }
        double[] sumXXYY = new double[2];
        SUMSQ.sumOfSquaresOfTwoRanges(in1, in2, sumXXYY);
        out[0] = count * sumXXYY[0] - (sumXY[0] * sumXY[0]);
        out[0] /= (double) count * count;
        out[0] = Math.sqrt(out[0]);
        if (Double.isInfinite(out[0]) || Double.isNaN(out[0])) {
            throw new FunctionException((byte) 1);
        }
        // out[1] uses the same formula on the index-1 sums; a NaN or infinite value in either slot
        // is error 1.
        out[1] = (count * sumXXYY[1] - (sumXY[1] * sumXY[1])) / ((double) count * count);
        out[1] = Math.sqrt(out[1]);
        if (Double.isInfinite(out[1]) || Double.isNaN(out[1])) {
            throw new FunctionException((byte) 1);
        }
        return count;
    }
    @Override
    public final int getCategory() {
        return 1;
    }
    @Override
    public final boolean isVolatile() {
        return false;
    }
    @Override
    public final boolean acceptsArrays() {
        return true;
    }

    // Rethrows checked exceptions such as FunctionException without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original throwable is thrown
        // as it is; the RuntimeException return type only lets callers write throw before the
        // call.
        throw (T) thrown;
    }
}
