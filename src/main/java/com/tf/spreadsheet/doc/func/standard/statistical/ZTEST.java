/*
 * Computes a one-tailed z-test. The sample from the first argument is collected into an array. x
 * and the optional sigma are read through an ArgEvaluator at the calling cell. The standardized
 * gap between the sample mean and x is then passed to NORMSDIST's standard normal CDF.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgCollector;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.basic.statistical.AVERAGE;
import com.tf.spreadsheet.doc.func.basic.statistical.VAR;

/**
 * The one-tailed probability of the z-test: 1 - NORMSDIST((mean - x) / (sigma / sqrt(n))), with
 * the sample's standard deviation when sigma is left out; #N/A for a sample without numbers.
 */
public class ZTEST extends AbstractFunction {

    private static final int[] argTypes = { 3, 1, 1 };

    public ZTEST() {
        minArgs = 2;
        maxArgs = 3;
        functionIndex = 324;
        resultType = 1;
    }

    @Override
    public final int[] getArgTypes() {
        return argTypes;
    }

    @Override
    protected final Object evaluate(Workbook book, Object[] args, int sheet, int row, int col,
            int arrayRow, int arrayCol, byte mode, boolean inArray) {
        try {
            ArgCollector collector = createCollector(book);
            collector.add(sheet, args[0]);
            double[] values = collector.toDoubleArray();
            ArgEvaluator eval = getArgEvaluator(book);
            eval.setPosition(sheet, row, col);
            double x = eval.toDouble(args[1]);
            // Tested after x is read, so an error in x is reported before the empty-sample error.
            if (values.length == 0) {
                throw new FunctionException((byte) 6);
            }
            double sigma = args.length > 2 ? eval.toDouble(args[2]) : Math.sqrt(VAR.variance(values));
            // A zero sigma, whether given or taken from a sample whose values are all equal, would
            // divide by zero when z is computed.
            if (sigma == 0) {
                throw new FunctionException((byte) 1);
            }
            // For {4, 6}, x = 4 and sigma = 2: the mean is 5 and z = 1 / (2 / sqrt 2) = 0.7071, so
            // the result is about 0.24.
            double z = (AVERAGE.average(values) - x) / (sigma / Math.sqrt(values.length));
            return new Double(1 - NORMSDIST.standardNormalCdf(z));
        } catch (FunctionException e) {
            return new ErrorValue(e.m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte) 2);
        }
    }

    @Override
    public final int getCategory() {
        return 1;
    }
}
