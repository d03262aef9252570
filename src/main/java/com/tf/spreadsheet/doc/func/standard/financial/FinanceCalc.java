/*
 * Holds static helpers that the financial functions call: closed-form fv and pmt from one shared
 * equation, readers for optional arguments, a guard that turns NaN or infinity into #NUM!,
 * cash-flow collection and discounting, and a root search that brackets and then bisects. No
 * helper keeps state, so they may be called in any order.
 */
package com.tf.spreadsheet.doc.func.standard.financial;

import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.BlankArg;
import com.tf.spreadsheet.doc.func.ArgCollector;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * What the financial functions share: the time value of money of an annuity (PV, FV, PMT, NPER,
 * RATE, IPMT, PPMT),
 * <pre>  pv * (1 + rate)^nper + pmt * (1 + rate * type) * ((1 + rate)^nper - 1) / rate + fv = 0</pre>
 * (pv + pmt * nper + fv = 0 at rate 0), their optional arguments, the cash flows of NPV, IRR and
 * MIRR, and the root that {@link Bisect} finds for RATE and IRR.
 */
final class FinanceCalc {

    private FinanceCalc() {
    }

    /** The future value of a present value and payments. */
    static double fv(double rate, double nper, double pmt, double pv, int type) {
        // At rate 0 the general form would divide by zero, so the rate-0 form of the equation is
        // used instead.
        if (rate == 0) {
            return -(pv + pmt * nper);
        }
        double growth = Math.pow(1 + rate, nper);
        // The equation is solved for fv with growth = (1 + rate)^nper; type 1 multiplies the
        // payments by 1 + rate for the extra period each one earns.
        return -(pv * growth + pmt * (1 + rate * type) * (growth - 1) / rate);
    }

    /** The payment that brings a present value to a future value. */
    static double pmt(double rate, double nper, double pv, double fv, int type) {
        if (rate == 0) {
            return -(pv + fv) / nper;
        }
        double growth = Math.pow(1 + rate, nper);
        // Example: rate 0.1, nper 2, pv 1000, fv 0 and type 0 give -1210 * 0.1 / 0.21 ≈ -576.19,
        // two payments that repay the loan.
        return -(fv + pv * growth) * rate / ((1 + rate * type) * (growth - 1));
    }

    /** An optional argument's number, or the default where it is left out. */
    static double optional(ArgEvaluator engine, Object[] args, int index, double missing) throws FunctionException {
        // A BlankArg counts as left out, the same as an index past the end of args.
        return args.length > index && !(args[index] instanceof BlankArg) ? engine.toDouble(args[index]) : missing;
    }

    /** The payments' timing: 0 at the periods' ends (the default), any other number at their starts. */
    static int type(ArgEvaluator engine, Object[] args, int index) throws FunctionException {
        // Any nonzero number, such as 0.5 or -1, means 1.
        return optional(engine, args, index, 0) != 0 ? 1 : 0;
    }

    /** The result, #NUM! where it is no finite number. */
    static Double result(double value) throws FunctionException {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            throw new FunctionException((byte) 5);
        }
        return Double.valueOf(value);
    }

    /** The numbers of cash flow arguments (in ranges and arrays only the numbers count). */
    static double[] values(Workbook book, int sheet, Object[] args) throws FunctionException {
        ArgCollector collector = new ArgCollector(book);
        collector.collect(sheet, args, 0, 0);
        return collector.toDoubleArray();
    }

    /** The present value of cash flows at the ends of periods 1, 2, ... (the flow at 0 counts as period 1 when first is 1). */
    static double npv(double rate, double[] values, int first) {
        double sum = 0;
        for (int i = 0; i < values.length; i++) {
            // first 0 leaves the first flow undiscounted, as IRR uses it: the flows -100 and 110
            // at rate 0.1 sum to -100 + 110 / 1.1 = 0.
            sum += values[i] / Math.pow(1 + rate, i + first);
        }
        return sum;
    }

    /** The root nearest the guess between the bounds, by bisection; #NUM! where there is none. */
    static double root(ScalarFunction function, double guess, double lower, double upper) throws FunctionException {
        Bisect bisect = new Bisect(function);
        // The bounds and limits are set before setCenter and findBracket run, and findBracket
        // gives the interval that bisect then narrows.
        bisect.lowerBound = lower;
        bisect.upperBound = upper;
        bisect.maxIterations = 1000;
        bisect.tolerance = 1e-12;
        bisect.setCenter(guess);
        try {
            double[] range = bisect.findBracket();
            return bisect.bisect(range[0], range[1]);
        } catch (Bisect.NonComputableException ex) {
            // A NonComputableException from either step becomes #NUM!; other exceptions pass on to
            // the caller.
            throw new FunctionException((byte) 5);
        }
    }
}
