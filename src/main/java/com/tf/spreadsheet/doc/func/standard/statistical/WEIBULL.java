/*
 * Evaluates the Weibull distribution. An ArgEvaluator placed at the calling cell converts the
 * three numbers, and an ArgumentChecker converts the cumulative flag. The shared term
 * exp(-(x/beta)^alpha) then feeds either the cumulative value or the density.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.ArgumentChecker;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * The Weibull distribution of shape alpha and scale beta: its cumulative function, or its density
 * when cumulative is FALSE; #NUM! for x below 0 or alpha or beta not above 0.
 */
public class WEIBULL extends AbstractFunction {

    private static final int[] argTypes = { 1, 1, 1, 1 };

    public WEIBULL() {
        minArgs = 4;
        maxArgs = 4;
        functionIndex = 302;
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
            double x = eval.toDouble(args[0]);
            double alpha = eval.toDouble(args[1]);
            double beta = eval.toDouble(args[2]);
            ArgumentChecker checker = createChecker(book);
            checker.setPosition(sheet, row, col);
            boolean cumulative = checker.toBoolean(args[3]);
            // All four arguments are converted before this check, so a conversion error in any of
            // them takes precedence over the range error.
            if (x < 0 || alpha <= 0 || beta <= 0) {
                throw new FunctionException((byte) 5);
            }
            // e is the survival probability: with x = 1, alpha = 1 and beta = 1 it is exp(-1) =
            // 0.3679, which gives 0.6321 as the cumulative value and 0.3679 as the density.
            double e = Math.exp(-Math.pow(x / beta, alpha));
            // At x = 0 with alpha = 1 the density reduces to 1 / beta, because Math.pow(0, 0) is 1
            // and e is 1.
            return new Double(cumulative ? 1 - e
                    : alpha / Math.pow(beta, alpha) * Math.pow(x, alpha - 1) * e);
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
