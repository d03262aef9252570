/*
 * Evaluates the number and the order flag, collects the reference's numbers, and ranks the number
 * by counting the collected values that beat it. An absent order argument means descending. A
 * number that does not occur in the reference gives #N/A.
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
 * The rank of a number among the numbers of a reference: 1 for the largest, or with a non-zero
 * order 1 for the smallest; equal numbers share the best rank.
 */
public class RANK extends AbstractFunction {

    private static final int[] argTypes = { 1, 3, 1 };

    public RANK() {
        minArgs = 2;
        maxArgs = 3;
        functionIndex = 216;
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
            ArgEvaluator eval = getArgEvaluator(book);
            eval.setPosition(sheet, row, col);
            double number = eval.toDouble(args[0]);
            // Any non-zero order means ascending; without a third argument the order is
            // descending.
            boolean ascending = args.length > 2 && eval.toDouble(args[2]) != 0;
            ArgCollector collector = createCollector(book);
            collector.add(sheet, args[1]);
            // Rank starts at 1 and grows only for strictly better values, which makes equal values
            // share the best rank. Example: {5, 3, 3, 1} ranks 3 as 2 when descending and as 2
            // when ascending.
            int rank = 1;
            boolean found = false;
            for (double v : collector.toDoubleArray()) {
                // found only records a presence; it does not stop the loop, because every value
                // must still be counted.
                found |= v == number;
                if (ascending ? v < number : v > number) {
                    rank++;
                }
            }
            if (!found) {
                throw new FunctionException((byte) 6);
            }
            return new Double(rank);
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
