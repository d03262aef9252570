/*
 * Bins the data's numbers into counts and returns them as a one-column array. The data and the
 * bins are gathered by two separate collectors and turned into double arrays. Each value is placed
 * by a linear scan over the bins, so the bins need not be sorted. The output rows keep the bins'
 * given order, with one extra row at the end.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgCollector;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * How many of the data's numbers fall into each interval that the bins end, as a column: one count
 * for each bin (the numbers above the next lower bin up to this one), and last the count above the
 * highest bin.
 */
public class FREQUENCY extends AbstractFunction {

    private static final int[] argTypes = { 3, 3 };

    public FREQUENCY() {
        minArgs = 2;
        maxArgs = 2;
        functionIndex = 252;
        resultType = 2;
    }

    @Override
    public final int[] getArgTypes() {
        return argTypes;
    }

    @Override
    protected final Object evaluate(Workbook book, Object[] args, int sheet, int row, int col,
            int arrayRow, int arrayCol, byte mode, boolean inArray) {
        try {
            // The data uses the function's own collector; the bins use a plain ArgCollector, so
            // each list is gathered on its own.
            ArgCollector data = createCollector(book);
            data.add(sheet, args[0]);
            ArgCollector binCollector = new ArgCollector(book);
            binCollector.add(sheet, args[1]);
            double[] bins = binCollector.toDoubleArray();
            // One slot per bin plus a last slot for values above every bin; with no bins, every
            // value lands in that single slot.
            int[] counts = new int[bins.length + 1];
            for (double v : data.toDoubleArray()) {
                // the lowest bin at or above the value (the first of equal bins), else the last count
                int at = bins.length;
                for (int i = 0; i < bins.length; i++) {
                    // The strict < keeps the earlier of two equal bins. Example: bins {10, 5} and
                    // values 3, 7, 12 give 3 to index 1 (bin 5), 7 to index 0 (bin 10) and 12 to
                    // index 2.
                    if (v <= bins[i] && (at == bins.length || bins[i] < bins[at])) {
                        at = i;
                    }
                }
                counts[at]++;
            }
            // Each count becomes a Double in its own row, giving a column as long as the bin count
            // plus one.
            Object[][] out = new Object[counts.length][1];
            for (int i = 0; i < counts.length; i++) {
                out[i][0] = Double.valueOf(counts[i]);
            }
            return out;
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
