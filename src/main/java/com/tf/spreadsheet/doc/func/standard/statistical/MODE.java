/*
 * Gathers its arguments' numbers with the function's collector and passes them to the static mode
 * helper, which counts repeats by comparing every pair. The helper is package-visible for reuse on
 * an array already built.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgCollector;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * The value that occurs most often among its arguments' numbers (taken as VAR takes them), the
 * first of them in order when several occur as often.
 */
public class MODE extends AbstractFunction {

    private static final int[] argTypes = { 6 };

    public MODE() {
        minArgs = 1;
        functionIndex = 330;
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
            collector.setPosition(sheet, row, col);
            collector.collect(sheet, args, 0, 0);
            return new Double(mode(collector.toDoubleArray()));
        } catch (FunctionException e) {
            return new ErrorValue(e.m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte) 2);
        }
    }

    /** The most frequent value; #N/A when no value occurs twice. */
    static double mode(double[] values) throws FunctionException {
        // best starts at 1, so a value seen only once can never win; m is a placeholder until some
        // count beats 1.
        int best = 1;
        double m = 0;
        for (int i = 0; i < values.length; i++) {
            int count = 0;
            // Counting only from i onward gives a value its full count at its first occurrence and
            // smaller counts later, so a later occurrence can never displace it.
            for (int j = i; j < values.length; j++) {
                if (values[j] == values[i]) {
                    count++;
                }
            }
            // Strictly greater keeps the earliest winner. Example: {2, 3, 3, 2} gives count 2 for
            // the 2 at i = 0; the 3 at i = 1 also counts 2 but does not beat it, so the result is
            // 2.
            if (count > best) {
                best = count;
                m = values[i];
            }
        }
        // This also covers an empty array, which throws #N/A rather than returning 0.
        if (best == 1) {
            throw new FunctionException((byte) 6);
        }
        return m;
    }

    @Override
    public final int getCategory() {
        return 1;
    }
}
