/*
 * Computes PPMT as the whole payment from FinanceCalc.pmt less the interest part from
 * IPMT.interest. Both get the same six values, so the two agree on one loan.
 */
package com.tf.spreadsheet.doc.func.standard.financial;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * PPMT(rate, per, nper, pv, fv, type): the principal in the payment of period per, the payment
 * less its interest (fv 0 and type 0 where left out). A period before the first or after the last
 * is #NUM!.
 */
public class PPMT extends AbstractFunction {

    private static final int[] argumentTypes = { 1, 1, 1, 1, 1, 1 };

    public PPMT() {
        minArgs = 4;
        maxArgs = 6;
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
            double rate = engine.toDouble(args[0]);
            double per = engine.toDouble(args[1]);
            double nper = engine.toDouble(args[2]);
            double pv = engine.toDouble(args[3]);
            double fv = FinanceCalc.optional(engine, args, 4, 0);
            int type = FinanceCalc.type(engine, args, 5);
            // Periods run from 1 to nper inclusive, and a fractional period inside that range,
            // such as per 2.5 with nper 3, passes unchanged. A zero nper can never get past this
            // test, since per >= 1 is then always above nper.
            if (per < 1 || per > nper) {
                throw new FunctionException((byte) 5);
            }
            // Any failure inside either helper falls to the last catch and comes out as the error
            // with code 2.
            return FinanceCalc.result(FinanceCalc.pmt(rate, nper, pv, fv, type) - IPMT.interest(rate, per, nper, pv, fv, type));
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }
}
