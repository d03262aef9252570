/*
 * Collects the first argument's numbers, drops an equal count from each end of the ordering, and
 * averages what is left. The fraction is evaluated after collection, and the checks reject an
 * empty list and any fraction outside 0 up to 1, with 1 itself excluded.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgCollector;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * The mean of the numbers of the first argument without the given fraction of them, taken half
 * from the top and half from the bottom (the count left out rounded down to an even number).
 */
public class TRIMMEAN extends AbstractFunction {

    private static final int[] argTypes = { 3, 1 };

    public TRIMMEAN() {
        minArgs = 2;
        maxArgs = 2;
        functionIndex = 331;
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
            double percent = eval.toDouble(args[1]);
            int n = values.length;
            // percent < 1 guarantees 2 * cut < n, so at least one value remains and the division
            // below never divides by zero.
            if (n == 0 || percent < 0 || percent >= 1) {
                throw new FunctionException((byte) 5);
            }
            // The per-side count truncates. Example: n = 10 and percent 0.25 give 10 * 0.25 / 2 =
            // 1.25, so cut = 1 and 8 values remain.
            int cut = (int) (n * percent / 2);
            ArraySorter.sort(values);
            double sum = 0;
            // Sums indices cut through n - cut - 1, which skips cut values at each end.
            for (int i = cut; i < n - cut; i++) {
                sum += values[i];
            }
            // The divisor is the number of values summed, n - 2 * cut.
            return new Double(sum / (n - 2 * cut));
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
