/*
 * Computes the population variance in two steps. evaluate gathers the numeric arguments into one
 * array through an ArgCollector placed at the calling cell. The static variance then divides VAR's
 * summed squared deviations by the count. VARPA also calls variance, so both functions give the
 * same result and the same empty-input error.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgCollector;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.basic.statistical.VAR;

/**
 * The population variance of its arguments; its variance helper serves DVARP.
 */
public class VARP extends AbstractFunction {

    public VARP() {
        minArgs = 1;
        functionIndex = 194;
        resultType = 1;
    }

    @Override
    protected final Object evaluate(Workbook book, Object[] args, int sheet, int row, int col,
            int arrayRow, int arrayCol, byte mode, boolean inArray) {
        try {
            ArgCollector collector = createCollector(book);
            collector.setPosition(sheet, row, col);
            collector.collect(sheet, args, 0, 0);
            return new Double(variance(collector.toDoubleArray()));
        } catch (FunctionException e) {
            return new ErrorValue(e.m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte) 2);
        }
    }

    /** The population variance (divided by n); #DIV/0! for no values. */
    public static double variance(double[] values) throws FunctionException {
        // Checked before the division so an empty array gives #DIV/0! rather than the NaN of 0 /
        // 0; for {2, 4} the squared deviations sum to 2 and the result is 2 / 2 = 1.
        if (values.length == 0) {
            throw new FunctionException((byte) 1);
        }
        return VAR.squaredDeviations(values) / values.length;
    }
}
