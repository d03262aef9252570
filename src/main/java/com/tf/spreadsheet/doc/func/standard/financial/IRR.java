/*
 * Finds the rate at which a series of cash flows discounts to zero. The flows are collected from
 * the first argument and checked for both signs, and then FinanceCalc.root searches npv with the
 * first flow left undiscounted. A non-finite root becomes #NUM! through FinanceCalc.result.
 */
package com.tf.spreadsheet.doc.func.standard.financial;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * IRR(values, guess): the internal rate of return of cash flows at regular periods, the rate at
 * which their present value is 0 (guess 10% where left out): the root nearest the guess, between
 * -99% and 1000%. Flows without a payment and a receipt, or without a root, are #NUM!.
 */
public class IRR extends AbstractFunction {

    private static final int[] argumentTypes = { 2, 1 };

    public IRR() {
        minArgs = 1;
        maxArgs = 2;
        resultType = 1;
    }

    @Override
    public final int[] getArgTypes() {
        return argumentTypes;
    }

    @Override
    protected final Object evaluate(Workbook book, Object[] args, int shtIdx, int row, int col, int arrRow, int arrCol, byte prec, boolean status) {
        try {
            ArgEvaluator engine = getArgEvaluator(book);
            engine.setPosition(shtIdx, row, col);
            // Only the first argument is collected, wrapped in its own array, so the guess never
            // joins the flows.
            final double[] values = FinanceCalc.values(book, shtIdx, new Object[] { args[0] });
            double guess = FinanceCalc.optional(engine, args, 1, 0.1);
            // Flows of one sign can't sum to zero at any rate above -100%, so they fail here
            // without a search; the check runs after the guess is read, so a bad guess is reported
            // first.
            checkSigns(values);
            return FinanceCalc.result(FinanceCalc.root(rate -> FinanceCalc.npv(rate, values, 0), guess, -0.99, 10));
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }

    /** #NUM! unless the flows hold a payment and a receipt. */
    private static void checkSigns(double[] values) throws FunctionException {
        boolean positive = false;
        boolean negative = false;
        for (double v : values) {
            // A zero sets neither flag, so flows that are all zero, or empty, are #NUM!.
            positive |= v > 0;
            negative |= v < 0;
        }
        if (!positive || !negative) {
            throw new FunctionException((byte) 5);
        }
    }
}
