/*
 * Computes the arithmetic mean of a formula's arguments. The instance evaluate hands a fresh
 * AverageAccumulator to the static evaluate. That method sums literal arrays and scalars itself,
 * while cell areas are streamed through Evaluator.accumulate into the accumulator, and both totals
 * are merged before dividing. Errors travel as FunctionException and become an ErrorValue at the
 * outer catch. The static helpers average, averageOf and averageWithCount apply the same
 * empty-input and non-finite checks to plain arrays and FormulaSource data.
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
import com.tf.spreadsheet.doc.formula.FormulaSource;
import com.tf.spreadsheet.doc.formula.RangeValue;
import com.tf.spreadsheet.doc.formula.SkipException;
import com.tf.spreadsheet.doc.formula.ValueCoercer;
import com.tf.spreadsheet.doc.formula.ValueResolver;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.Evaluator;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.basic.math.SUM;

import lombok.SneakyThrows;

public class AVERAGE extends AbstractFunction {

    private static final int[] argTypes = new int[] { 6 };
    private Evaluator evaluator;

    public AVERAGE() {
        minArgs = 1;
        functionIndex = 102;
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
    protected final Object evaluate(Workbook workbook, Object[] args,
                                      int sheetIndex, int rowIndex, int colIndex,
                                      int baseRow, int baseCol, byte mode,
                                      boolean unchangedReference) {
        // A new accumulator for each call keeps the area totals of one evaluation out of the next.
        AverageAccumulator acc = new AverageAccumulator();
        return AVERAGE.evaluate(evaluator, acc, workbook, args, sheetIndex, mode);
    }

    /**
     * Adds up every argument and divides by how many values were counted. For example, the
     * arguments 3 and the array {1,"x",5} give an array sum of 6 over 2 numbers, because the text
     * is skipped, plus 3 over 1, so the result is 9 / 3 = 3.0. Any totals the accumulator already
     * holds when the call starts are included too.
     */
    public static Object evaluate(Evaluator evaluator, AverageAccumulator accumulator,
                                  Workbook workbook, Object[] arguments, int sheetIndex, byte mode) {
        try {
            Object result;

            // Scratch sum in slot 0 and count in slot 1 for one array argument; it is reset before
            // each array and folded into sum and count afterwards.
            double[] arrayVF = new double[2];

            boolean strictMode = workbook.getCalcOptions().isStrict();
            double sum = 0.0;
            int count = 0;
            for (int i = 0; i < arguments.length; i++) {
                Object arg = arguments[i];
                // References wrapped as RangeValue are unwrapped first, so the type checks below
                // see the area or value inside.
                if (arg instanceof RangeValue) {
                    arg = ((RangeValue)arg).toValueObject();
                }

                // if it has multiple areas.
                if (arg instanceof AreaList) {
                    AreaList areaList = (AreaList)arg;

                    for (int n = 0; n < areaList.size(); n++) {
                        Evaluator.accumulate(workbook, sheetIndex, areaList.get(n), accumulator);
                    }
                } else if (arg instanceof CellArea &&
                           !(arg instanceof ErrorRange)) {
                    // An ErrorRange is not read as cells here even though it is a CellArea.
                    Evaluator.accumulate(workbook, sheetIndex, (CellArea)arg, accumulator);
                } else if (arg instanceof Object[][]) {
                    Object[][] argArray = (Object[][])arg;

                    arrayVF[ 0 ] = 0;
                    arrayVF[ 1 ] = 0.0;
                    for (int r = 0; r < argArray.length; r++) {
                        for (int c = 0; c < argArray[ r ].length; c++) {
                            Object element = argArray[ r ][ c ];

                            // Only numbers count inside an array, so text, booleans and nulls are
                            // skipped, while an error element aborts the whole average with its
                            // own code.
                            if (element instanceof Number) {
                                arrayVF[ 0 ] += ((Number)element).doubleValue();
                                arrayVF[ 1 ] += 1.0;
                            } else if (element instanceof ErrorRange) {
                                byte code = ((ErrorRange)element).getCode();
                                throw new FunctionException(code);
                            } else if (element instanceof Object[]) {
                                Object[] random = (Object[])element;

                                for (int k = 0; k < random.length; k++) {
                                    if (random[ k ] instanceof Number) {
                                        arrayVF[ 0 ] += ((Number)random[ k ]).doubleValue();
                                        arrayVF[ 1 ] += 1.0;
                                    } else if (random[ k ] instanceof ErrorRange) {
                                        byte code = ((ErrorRange)random[ k ]).getCode();
                                        throw new FunctionException(code);
                                    }
                                }
                            }
                        }
                    }

                    sum += arrayVF[ 0 ];
                    count += arrayVF[ 1 ];

                } else if (arg instanceof BlankArg) {
                    // Ignore this.
                } else {
                    // coerce to number
                    double num = 0.0;
                    // Any other scalar, including text and booleans, is coerced and counted once;
                    // a failure raised by the coercer ends in the catch blocks below.
                    num = ValueCoercer.toNumber(workbook, strictMode, false, arg);

                    sum += num;
                    ++count;
                }
            }

            sum += accumulator.getSum();
            count += accumulator.getCount();

            // Having no counted values at all, for example only blanks and non-numeric array
            // elements, is reported as error code 1 instead of dividing by zero.
            if (count == 0) {
                throw new FunctionException((byte) 1);
            }

            double resultF = sum / count;
            // An overflowing sum, such as two values near Double.MAX_VALUE, gives an infinite mean
            // and is reported as error code 5.
            if (Double.isInfinite(resultF) || Double.isNaN(resultF)) {
                throw new FunctionException((byte) 5);
            }

            result = new Double(resultF);
            // In array mode the single result is wrapped in a 1x1 array.
            return (ValueResolver.isArrayMode(mode)) ? new Object[][] { new Object[] { result } } : result;

        } catch (FunctionException fe) {
            byte errCode = fe.m_error;
            return new ErrorValue(errCode);
        } catch (Throwable te) {
            // Unexpected failures are logged and returned as error code 2 instead of propagating
            // to the caller.
            TFLog.trace(TFLog.Category.CALC, te.getMessage(), te);

            return new ErrorValue((byte) 2);
        }
    }
    
    /**
     * Average array
     * @param values values
     * @return average
     * @throws FunctionException algorithmic error
     */
    public static double average(double[] values) throws FunctionException {
        // The sum is taken before the empty check; an empty array sums to 0.0, so this order does
        // not change the outcome. For {2, 4} the result is 6 / 2 = 3.0.
        double result = 0.0;
        for (int j = 0; j < values.length; j++) {
            result += values[ j ];
        }
        
        if (values.length == 0) {
            throw new FunctionException((byte) 1);
        }
        result /= values.length;
        if (Double.isInfinite(result) || Double.isNaN(result)) {
            throw new FunctionException((byte) 5);
        }
        
        return result;
    }
    
    /**
     * Average array provided by subvalues
     * 
     * @param src values
     * @return average
     */
    @SneakyThrows
    public static double averageOf(FormulaSource src) {
        // @SneakyThrows lets the FunctionException below escape although the signature declares
        // none.
        double result = 0.0;
        int n = 0;
        // Values whose cursor raises SkipException are left out of both sum and count, so {1,
        // skipped, 5} averages to 3.0.
        for (FormulaSource.ValueCursor c = src.iterator(); c.hasNext(); ) {
            try {
                result += c.nextNumber();
                ++n;
            } catch (SkipException e) {
                // skip
            }
        }
        
        // The number of values actually used is stored on the source before the empty check, so it
        // is recorded even when the call then fails.
        src.setRowCount(n);
        if (n == 0) {
            throw new FunctionException((byte) 1);
        }
        result /= n;
        if (Double.isInfinite(result) || Double.isNaN(result)) {
            throw new FunctionException((byte) 5);
        }
        
        return result;
    }
    
    /**
     * Average array
     * @param values values
     * @param extra extra values
     * @param result values filled by the sum, each divided by the count
     * @return count of values
     * @throws FunctionException algorithmic error
     */
    public static int averageWithCount(FormulaSource values, FormulaSource extra, double[] result) throws FunctionException {
        // SUM.sumPairs leaves two sums in result and returns their shared count; each sum is then
        // divided in place, so result holds two means on return. Either mean being infinite or NaN
        // fails the whole call.
        int n = SUM.sumPairs(values, extra, result);
        if (n == 0) {
            throw new FunctionException((byte) 1);
        }
        result[0] /= n;
        result[1] /= n;
        if (Double.isInfinite(result[0]) || Double.isNaN(result[0]) || Double.isInfinite(result[1]) || Double.isNaN(result[1])) {
            throw new FunctionException((byte) 5);
        }
        
        return n;
    }
        
    /**
     * Collects the cells that Evaluator.accumulate hands over from cell areas; sum and count keep
     * growing across every area passed to one instance.
     */
    public static class AverageAccumulator implements Evaluator.Accumulator {

        protected double sum;
        protected int count;

        @Override
        public void accept(boolean raw, Cell cell) throws FunctionException {
            // The first error cell stops accumulation by throwing its error code, which the static
            // evaluate turns into an ErrorValue; the raw flag is not consulted.
            if (cell.isError()) {
                throw new FunctionException(ErrorValue.toCode(cell.getError()));
            } else {
                sum += cell.getNumber();
                ++count;
            }
        }

        public final double getSum() {
            return sum;
        }

        /**
         * The count is returned as a double, and the compound addition in evaluate narrows it back
         * into the int total.
         */
        public final double getCount() {
            return count;
        }

        @Override
        public byte getKind() {
            return 4;
        }
    }
    
    @Override
    public final boolean isThreadSafe() {
        return true;
    }

    @Override
    public final boolean isVolatile() {
        return false;
    }
}
