package com.tf.spreadsheet.doc.func.standard.statistical;

/**
 * The standard normal distribution (its cumulative function, for LOGNORMDIST).
 */
final class NORMSDIST {
    private NORMSDIST() {
    }

    /** P(Z &lt;= z) for a standard normal Z. */
    static double standardNormalCdf(double z) {
        return 0.5 * erfc(-z / Math.sqrt(2));
    }

    /** The complementary error function, by its continued fraction and series (about 1e-15). */
    static double erfc(double x) {
        double ax = Math.abs(x);
        double r;
        if (ax < 2.5) {
            // series of erf
            double sum = ax;
            double term = ax;
            double x2 = ax * ax;
            for (int n = 1; n < 200; n++) {
                term *= -x2 / n;
                double t = term / (2 * n + 1);
                sum += t;
                if (Math.abs(t) < 1e-17 * Math.abs(sum)) {
                    break;
                }
            }
            r = 1 - 2 / Math.sqrt(Math.PI) * sum;
        } else {
            // continued fraction (modified Lentz)
            double tiny = 1e-300;
            double b = ax * ax + 0.5;
            double c = 1 / tiny;
            double d = 1 / b;
            double h = d;
            for (int i = 1; i < 300; i++) {
                double an = -i * (i - 0.5);
                b += 2;
                d = an * d + b;
                if (Math.abs(d) < tiny) {
                    d = tiny;
                }
                c = b + an / c;
                if (Math.abs(c) < tiny) {
                    c = tiny;
                }
                d = 1 / d;
                double del = d * c;
                h *= del;
                if (Math.abs(del - 1) < 1e-16) {
                    break;
                }
            }
            r = ax * h * Math.exp(-ax * ax) / Math.sqrt(Math.PI);
        }
        return x >= 0 ? r : 2 - r;
    }
}
