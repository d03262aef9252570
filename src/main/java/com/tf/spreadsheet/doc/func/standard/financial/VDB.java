/*
 * Computes VDB by walking whole periods 1, 2, ... up to the one that holds the end. Each period
 * depreciates the remaining value, and the sum takes only the part of each period that lies
 * between start and end. The declining amount is capped so the value never drops below salvage.
 * Once the even spread of what is left over the remaining life exceeds that amount, the straight
 * amount is fixed for every later period.
 */
package com.tf.spreadsheet.doc.func.standard.financial;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.formula.ValueCoercer;

/**
 * VDB(cost, salvage, life, start_period, end_period, factor, no_switch): the declining balance
 * depreciation between two periods (parts of periods count in part), factor / life of the value
 * left (factor 2 where left out), never below the salvage; unless no_switch is TRUE, the straight
 * line over the life left takes over once it is greater. A negative cost or salvage, start or
 * factor, a life not above 0, an end before the start or after the life, is #NUM!.
 */
public class VDB extends AbstractFunction {

    private static final int[] argumentTypes = { 1, 1, 1, 1, 1, 1, 1 };

    public VDB() {
        minArgs = 5;
        maxArgs = 7;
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
            double cost = engine.toDouble(args[0]);
            double salvage = engine.toDouble(args[1]);
            double life = engine.toDouble(args[2]);
            double start = engine.toDouble(args[3]);
            double end = engine.toDouble(args[4]);
            double factor = FinanceCalc.optional(engine, args, 5, 2);
            // Without a seventh argument the switch to straight line stays on.
            boolean noSwitch = args.length > 6 && ValueCoercer.toBoolean(true, engine.resolve(args[6]));
            if (cost < 0 || salvage < 0 || life <= 0 || start < 0 || end < start || end > life || factor <= 0) {
                throw new FunctionException((byte) 5);
            }
            double value = cost;
            // A value of -1 means no switch yet. A switch always sets an amount above the
            // declining one, which is at least 0, so straight >= 0 means the switch has happened.
            double straight = -1;
            double sum = 0;
            // Period i covers i - 1 to i, and the loop runs while that span starts before end, so
            // end 2.5 visits periods 1 to 3.
            for (int i = 1; i - 1 < end; i++) {
                double depreciation = Math.max(0, Math.min(value * factor / life, value - salvage));
                if (straight < 0 && !noSwitch && (value - salvage) / (life - i + 1) > depreciation) {
                    straight = (value - salvage) / (life - i + 1);
                }
                if (straight >= 0) {
                    depreciation = straight;
                }
                // The factor is the overlap of period i with start to end. Start 0.5 and end 2
                // give period 1 half its amount and period 2 all of it.
                sum += depreciation * Math.max(0, Math.min(end, i) - Math.max(start, i - 1));
                value -= depreciation;
            }
            return FinanceCalc.result(sum);
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }
}
