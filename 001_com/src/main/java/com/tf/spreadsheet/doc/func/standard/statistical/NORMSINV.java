package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * The inverse of the standard normal distribution (for LOGINV).
 */
final class NORMSINV {
    private NORMSINV() {
    }

    /** The z with P(Z &lt;= z) = p, for 0 &lt; p &lt; 1 (#NUM! outside). */
    static double inverseStandardNormal(double p) throws FunctionException {
        if (!(p > 0 && p < 1)) {
            throw new FunctionException((byte) 5);
        }
        // a rational first guess, then Newton steps on the cumulative function
        double t = Math.sqrt(-2 * Math.log(p < 0.5 ? p : 1 - p));
        double z = t - (2.515517 + 0.802853 * t + 0.010328 * t * t)
                / (1 + 1.432788 * t + 0.189269 * t * t + 0.001308 * t * t * t);
        if (p < 0.5) {
            z = -z;
        }
        for (int i = 0; i < 20; i++) {
            double e = NORMSDIST.standardNormalCdf(z) - p;
            double step = e * Math.sqrt(2 * Math.PI) * Math.exp(z * z / 2);
            z -= step;
            if (Math.abs(step) < 1e-15 * Math.max(1, Math.abs(z))) {
                break;
            }
        }
        return z;
    }
}
