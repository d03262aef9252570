/*
 * Sums the probabilities whose paired x values fall between a lower and an upper limit. evaluate
 * collects the value range and the probability range as separate sources. It reads the lower limit
 * and reuses it as the upper limit unless a fourth argument is given, so a single limit matches
 * only x values equal to it. probability first validates the probability list on its own, then
 * walks both lists in step. FunctionException codes become ErrorValue; other Throwables are logged
 * and become error code 2.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.FormulaSource;
import com.tf.spreadsheet.doc.formula.SkipException;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgCollector;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionArgs;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.util.NumberUtil;

/**
 * The PROB function.
 * It returns the probability.
 * 
 */
public class PROB extends AbstractFunction {
    private static final int[] ARG_TYPES = { 2, 2, 1, 1 };

    public PROB() {
        minArgs = 1;

        functionIndex = 44;
        category = 18;
    }

    @Override
    public final int[] getArgTypes() {
        return ARG_TYPES;
    }

    @Override
    protected final Object evaluate(Workbook wb, Object[] args, int sheet, int row, int col, int arrayRow,
            int arrayCol, byte mode, boolean inArray) {
        try {
            // Collect args
            ArgCollector collector = createCollector(wb);
            collector.setPosition(sheet, 1073741824, 0);
            
            FormulaSource range = FunctionArgs.collectArguments(wb, sheet, new Object[] {args[0]}, collector);
            FormulaSource probRange = FunctionArgs.collectArguments(wb, sheet, new Object[] {args[1]}, collector);

            ArgEvaluator ev = getArgEvaluator(wb);
            ev.setPosition(sheet, row, col);

            double lowerLimit = ev.toDouble(args[2]);
            double upperLimit = lowerLimit;

            // An explicitly missing fourth argument behaves like an omitted one.
            if (args.length == 4 && args[3] != MISSING_ARG) {
                upperLimit = ev.toDouble(args[3]);
            }
            
            return new Double(probability(range, probRange, lowerLimit, upperLimit));
        } catch (FunctionException fe) {
            return new ErrorValue(fe.m_error);
        } catch (Throwable e) {
            TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);

            return new ErrorValue((byte) 2);
        }

    }
    
    private static double probability(FormulaSource range, FormulaSource prob, double lowerLimit,
            double upperLimit) throws FunctionException {
        
        // The first pass reads only the probabilities. Each numeric entry must lie in [0,1], or
        // error 5 is raised. Non-numeric entries are skipped, and countProb counts the numeric
        // ones.
        FormulaSource.ValueCursor xVals = prob.iterator();
        int countX = 0;
        int countProb = 0;
        double probability = 0.0;
        double sumProb = 0.0;

        // prob < 0 or prob > 1 handling
        while (xVals.hasNext()) {
            try {
                double p = xVals.nextNumber();
                if (p < 0.0 || p > 1.0) {
                    throw new FunctionException((byte) 5);

                }
                sumProb += p;
                countProb++;
            } catch (SkipException e) {
                // Skip all non-numerical arguments
            }
        }

        // Round the sum of probabilities to avoid precision issues in the comparison.

        if (NumberUtil.round(sumProb) != 1.0) {
            // For example, 0.2, 0.3 and 0.5 pass this check, while 0.2 and 0.3 (sum 0.5) give
            // error 5.
            throw new FunctionException((byte) 5);
        }

        FormulaSource.ValueCursor i1 = range.iterator();
        FormulaSource.ValueCursor i2 = prob.iterator();

        // The second pass adds px when lowerLimit ≤ x ≤ upperLimit, and countX counts pairs where
        // both reads succeed. For example, x = 1,2,3 with p = 0.2,0.3,0.5 and limits 2 to 3 give
        // 0.8.
        while (i1.hasNext()) {
            i2.hasNext();

            try {
                // In case of the range or prob value cannot be parsed, this should be excluded from calculation

                double x = i1.nextNumber();
                double px = i2.nextNumber();

                if (lowerLimit <= x && x <= upperLimit) {
                    probability += px;
                }

                countX++;
            } catch (SkipException ex) {
            }
        }

        // If no numerical values of x were found, an error will be returned

        if (countX == 0 && countProb == 0)
            throw new FunctionException((byte) 6);
        else if (countX == 0 || countProb == 0)
            throw new FunctionException((byte) 5);
        else if (countX != countProb)
            throw new FunctionException((byte) 6);

        // A non-finite sum is reported as error 5.
        if (Double.isInfinite(probability) || Double.isNaN(probability))
            throw new FunctionException((byte) 5);
        
        return probability;
    }

    @Override
    public final int getResultType() {
        return 1;
    }

}
