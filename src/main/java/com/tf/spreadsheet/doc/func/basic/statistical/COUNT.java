/*
 * Counts the numeric values among a formula's arguments. countValues tallies literal arguments and
 * arrays directly, while cell areas are walked by Evaluator.accumulate into a NumberAccumulator
 * whose total is added at the end. evaluate wraps the count as a Double, or as a 1x1 array in
 * array mode, and maps any failure to error code 2.
 */
package com.tf.spreadsheet.doc.func.basic.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.AreaList;
import com.tf.spreadsheet.doc.Cell;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.BlankArg;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.RangeValue;
import com.tf.spreadsheet.doc.formula.ValueCoercer;
import com.tf.spreadsheet.doc.formula.ValueResolver;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.Evaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

public class COUNT extends AbstractFunction {

    private static final int[] argTypes = new int[] { 6 };

    private Evaluator evaluator;

    public COUNT() {
        minArgs = 1;
        functionIndex = 5;
        flags = 1;
        evaluator = new Evaluator();
    }

    @Override
    public final int getCategory() {
        return 1;
    }

    @Override
    public final int[] getArgTypes() {
        return argTypes;
    }

    @Override
    public final boolean isVolatile() {
        return false;
    }

    @Override
    protected final Object evaluate(Workbook workbook, Object[] args,
                                      int sheetIndex, int rowIndex, int colIndex,
                                      int baseRow, int baseCol, byte mode,
                                      boolean unchangedReference) {

        try {
            Object result;
            Double resultNumber = new Double(countValues(workbook, sheetIndex, args));

            if (ValueResolver.isArrayMode(mode)) {
                // toArray builds the array shape, and the top-left slot is then set explicitly to
                // the count.
                result = ValueResolver.toArray(resultNumber);
                ((Object[][])result)[ 0 ][ 0 ] = resultNumber;
            } else {
                result = resultNumber;
            }

            return result;
        } catch (Throwable e) {
            TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);

            return new ErrorValue((byte) 2);
        }
    }

    /**
     * This function counts the value of args.
     *
     * @return not error, it returns counted value of args.
     */
    private int countValues(Workbook workbook, int sheetIndex, Object[] args) throws FunctionException {
        // Text counts only when it parses as a number, booleans and blanks count once, and errors
        // and other values are skipped; for example 1, TRUE, "2" and "x" give 3.
        boolean strictMode = workbook.getCalcOptions().isStrict();
        NumberAccumulator acc = new NumberAccumulator();

        int count = 0;
        for (int i = 0; i < args.length; i++) {
            Object arg = args[ i ];
            if (arg instanceof RangeValue) {
                arg = ((RangeValue)arg).toValueObject();
            }

            if (arg instanceof Object[][]) {
                int cellCount = 0;
                Object[][] argArray = (Object[][])arg;

                for (int r = 0; r < argArray.length; r++) {
                    for (int c = 0; c < argArray[ r ].length; c++) {
                        Object element = argArray[ r ][ c ];

                        // Inside arrays only Number elements count, so TRUE or numeric text held
                        // in an array is not counted, unlike the same value passed directly.
                        if (element instanceof Number) {
                            cellCount++;
                        }
                    }
                }

                count += cellCount;
            } else if (arg instanceof AreaList) {
                AreaList areaList = (AreaList)arg;

                for (int n = 0; n < areaList.size(); n++) {
                    // Evaluator chooses which area cells reach the accumulator, using the kind the
                    // accumulator reports; each cell passed in adds one.
                    Evaluator.accumulate(workbook, sheetIndex, areaList.get(n), acc);
                }
            } else if (arg instanceof CellArea && !(arg instanceof ErrorRange)) {
                Evaluator.accumulate(workbook, sheetIndex, (CellArea)arg, acc);
            } else if (arg instanceof Number) {
                count++;
            } else if (arg instanceof Boolean) {
                count++;
            } else if (arg instanceof String) {
                // The parsed value is discarded; only whether parseNumber throws matters.
                try {
                    // check it's the number string or not.
                    ValueCoercer.parseNumber(workbook, strictMode, (String)arg);
                    count++;
                } catch (Exception e) {
                    // it is not a number string.
                    // nothing to do
                }
            } else if (arg instanceof BlankArg) {
                count++;
            }
        }

        // Area cells collected by the shared accumulator across all arguments are added once at
        // the end.
        return count + acc.count;
    }


    /**
     * Counts every cell it receives, whatever its content or raw flag.
     */
    private static final class NumberAccumulator implements Evaluator.Accumulator {

        int count = 0;

        @Override
        public final void accept(boolean raw, Cell cell) {
            ++count;
        }

        @Override
        public final byte getKind() {
            return 4;
        }
    }
    
    @Override
    public final boolean isThreadSafe() {
        return true;
    }
}
