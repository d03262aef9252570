package com.tf.spreadsheet.doc.func.basic.statistical;

import com.tf.spreadsheet.doc.formula.RangeValue;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.standard.statistical.LINEST;

/**
 * The values on the least-squares line through known points, as TREND gives them (GROWTH fits
 * the logarithms of its values through it).
 */
public final class TREND {
    private TREND() {
    }

    /**
     * The fitted values at newXs: with one x series, one value for each of newXs; with several,
     * one for each row of newXs (ys a column) or each column (ys a row). #VALUE! when the fit
     * fails.
     */
    public static Object trendValues(RangeValue ys, RangeValue xs, RangeValue newXs, boolean hasConst)
            throws FunctionException {
        Object[][] coef = LINEST.linestStats(ys, xs, hasConst, false);
        int len = coef[0].length;
        for (int i = 0; i < len; i++) {
            if (!(coef[0][i] instanceof Number)) {
                throw new FunctionException((byte) 2);
            }
        }
        double b = ((Number) coef[0][len - 1]).doubleValue();
        int rows = newXs.getRowCount();
        int cols = newXs.getColumnCount();
        Object[][] out;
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
        boolean byRow = ys.getColumnCount() == 1;
        int points = byRow ? rows : cols;
        out = byRow ? new Object[points][1] : new Object[1][points];
        for (int p = 0; p < points; p++) {
            double y = b;
            for (int j = 0; j < len - 1; j++) {
                double x = byRow ? newXs.getNumber(p, j) : newXs.getNumber(j, p);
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
}
