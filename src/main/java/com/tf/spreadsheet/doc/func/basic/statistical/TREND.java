/*
 * Evaluates TREND by turning its arguments into RangeValue objects through MatrixHelper and giving
 * each one the same NumberConverter. It then passes them to the public trendValues helper.
 * trendValues takes its coefficients from the first row of LINEST.linestStats, reads them as
 * slopes with the intercept last, and evaluates the line at each new x. Because the converter
 * throws on an ErrorRange value, a cell error met while reading the ranges ends the evaluation
 * with that code. FunctionException results become ErrorValue; other throwables are logged.
 */
package com.tf.spreadsheet.doc.func.basic.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.BlankArg;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.NumberConverter;
import com.tf.spreadsheet.doc.formula.RangeValue;
import com.tf.spreadsheet.doc.formula.ValueCoercer;
import com.tf.spreadsheet.doc.formula.ValueResolver;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.standard.statistical.LINEST;
import com.tf.spreadsheet.doc.func.standard.statistical.MatrixHelper;

import lombok.SneakyThrows;

/**
 * The values on the least-squares line through known points, as TREND gives them (GROWTH fits
 * the logarithms of its values through it): at new_xs, else at the known xs, which are 1, 2, 3...
 * when left out; the line through the origin when const is FALSE.
 */
public class TREND extends AbstractFunction {

    private static final int[] argTypes = { 3, 3, 3, 1 };

    public TREND() {
        minArgs = 1;
        maxArgs = 4;
        functionIndex = 50;
        resultType = 2;
    }

    @Override
    public final int[] getArgTypes() {
        return argTypes;
    }

    @Override
    protected final Object evaluate(final Workbook book, Object[] args, int sheet, int row, int col,
            int arrayRow, int arrayCol, byte mode, boolean inArray) {
        try {
            // All three ranges share this converter, so known ys, known xs and new xs are turned
            // into numbers the same way.
            NumberConverter converter = new NumberConverter() {
                @Override
                @SneakyThrows
                public final double toNumber(Object value) {
                    if (value instanceof ErrorRange) {
                        throw new FunctionException(((ErrorRange) value).getCode());
                    }
                    return ValueCoercer.toNumber(book, false, false, value);
                }
            };
            RangeValue ys = MatrixHelper.toArrayValue(book, sheet, args[0]);
            ys.numberConverter = converter;
            RangeValue xs = given(args, 1) ? MatrixHelper.toArrayValue(book, sheet, args[1])
                    : MatrixHelper.sequence(MatrixHelper.countElements(ys));
            xs.numberConverter = converter;
            // Without new_xs the fitted line is evaluated back at the known xs.
            RangeValue newXs = xs;
            if (given(args, 2)) {
                newXs = MatrixHelper.toArrayValue(book, sheet, args[2]);
                newXs.numberConverter = converter;
            }
            // const defaults to true; when it is given, it is resolved at the formula's cell and
            // coerced to a boolean.
            boolean hasConst = !given(args, 3)
                    || ValueCoercer.toBoolean(false, ValueResolver.resolve(book, sheet, args[3], row, col));
            return trendValues(ys, xs, newXs, hasConst);
        } catch (FunctionException e) {
            return new ErrorValue(e.m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte) 2);
        }
    }

    private static boolean given(Object[] args, int i) {
        // A null, a BlankArg, or a position past the end of the array all count as not given.
        return args.length > i && args[i] != null && !(args[i] instanceof BlankArg);
    }

    /**
     * The fitted values at newXs: with one x series, one value for each of newXs; with several,
     * one for each row of newXs (ys a column) or each column (ys a row). #VALUE! when the fit
     * fails.
     */
    public static Object trendValues(RangeValue ys, RangeValue xs, RangeValue newXs, boolean hasConst)
            throws FunctionException {
        Object[][] coef = LINEST.linestStats(ys, xs, hasConst, false);
        // len is the number of slopes plus one intercept, so len 2 means a single x series.
        int len = coef[0].length;
        for (int i = 0; i < len; i++) {
            // Any coefficient in the first row that isn't a Number aborts the fit.
            if (!(coef[0][i] instanceof Number)) {
                throw new FunctionException((byte) 2);
            }
        }
        double b = ((Number) coef[0][len - 1]).doubleValue();
        int rows = newXs.getRowCount();
        int cols = newXs.getColumnCount();
        Object[][] out;
        // With one slope, each new x maps to m * x + b at its own position, so the output takes
        // the shape of newXs; m 2 and b 1 at x 3 give 7.
        if (len == 2) {
            double m = ((Number) coef[0][0]).doubleValue();
            out = new Object[rows][cols];
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    out[r][c] = Double.valueOf(m * newXs.getNumber(r, c) + b);
                }
            }
            return out;
        }
        // For a single-column ys, each row of newXs is one point with its x values across the
        // columns; otherwise each column of newXs is a point.
        boolean byRow = ys.getColumnCount() == 1;
        int points = byRow ? rows : cols;
        out = byRow ? new Object[points][1] : new Object[1][points];
        for (int p = 0; p < points; p++) {
            double y = b;
            for (int j = 0; j < len - 1; j++) {
                double x = byRow ? newXs.getNumber(p, j) : newXs.getNumber(j, p);
                // The slopes are stored in reverse order of the x series, so series j pairs with
                // coef[0][len - 2 - j]; with two series (len 3), series 0 uses coef[0][1] and
                // series 1 uses coef[0][0].
                y += x * ((Number) coef[0][len - 2 - j]).doubleValue();
            }
            if (byRow) {
                out[p][0] = Double.valueOf(y);
            } else {
                out[0][p] = Double.valueOf(y);
            }
        }
        return out;
    }

    @Override
    public final boolean acceptsReferences() {
        return true;
    }

    @Override
    public final int getCategory() {
        return 1;
    }
}
