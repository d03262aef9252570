package com.tf.spreadsheet.doc.func.standard.financial;

/**
 * Bisect method
 *
 */
public final class Bisect {

    public int maxIterations = 100;


    /**
     * Tolerance
     */
    public double tolerance = .1;



    /**
     * Center of range
     */
    double center = 0;

    public double lowerBound = -1E16;

    /**
     * Upper bound
     */
    public double upperBound = 1E16;

    public ScalarFunction function;

    /**
     * @param  function  function whose root is searched
     */
    public Bisect(ScalarFunction function) {
        this.function = function;
    }



    /**
     * Sets the center of the search range, clamped to the bounds.
     */
    public final void setCenter(double value) {
        if (value < lowerBound) {
            center = lowerBound;
        } else if (value > upperBound) {
            center = upperBound;
        } else {
            center = value;
        }
    }

    /**
     * Finds a root inside the given interval by bisection.
     *
     * @return double
     * @throws NonComputableException if no root is found within the iteration limit
     */
    public final double bisect(double lower, double upper) throws NonComputableException {
        double medium = (lower + upper) / 2;
        double f1, f2, f3;
        for (int i = 0; i < maxIterations; i++) {
            // Stops on interval width, not function value; from [0, 1] with tolerance .1 the width
            // goes 1, .5, .25, .125, .0625, so it returns after four halvings.
            if (Math.abs(upper - lower) < tolerance) {
                return medium;
            }
            f1 = function.evaluate(lower);
            f2 = function.evaluate(medium);
            f3 = function.evaluate(upper);
            // The left half is tried first. If neither half changes sign, the bounds stay put
            // until the iteration limit throws.
            if (!haveSameSign(f1, f2)) {
                upper = medium;
            }
            else if (!haveSameSign(f2, f3)) {
                lower = medium;
            }
            medium = (lower + upper) / 2;
        }
        throw new NonComputableException("Can't solve this problem with bisection method");
    }

    /**
     * Searches outward from the center for an interval where the function changes sign.
     * @return double[]
     * @throws NonComputableException if both bounds are reached without a sign change
     */
    public final double[] findBracket() throws NonComputableException {
        double lower, upper;
        // Half the full range split into maxIterations steps; with defaults (1E16 + 1E16) / 2 /
        // 100 = 1E14.
        double step = (upperBound - lowerBound) / 2 / maxIterations;
        boolean lowerOut = false, upperOut = false;
        double i = 0;
        // Each pass tests one step-wide interval above center and one below, moving outward, until
        // both sides pass their bounds.
        while (!lowerOut || !upperOut) {
            lower = center + i;
            upper = lower + step;
            if (upper <= upperBound) {
                if (!haveSameSign(function.evaluate(lower), function.evaluate(upper))) {
                    return new double[] { lower, upper };
                }
            }
            else {
                // Set when the upward interval would pass upperBound.
                lowerOut = true;
            }

            upper = center - i;
            lower = upper - step;
            if (lower >= lowerBound) {
                if (!haveSameSign(function.evaluate(lower), function.evaluate(upper))) {
                    return new double[] { lower, upper };
                }
            }
            else {
                // Set when the downward interval would pass lowerBound.
                upperOut = true;
            }
            i = i + step;
        }
        throw new NonComputableException("Can't set range");
    }


    /**
     * NonComputableException
     */
    public static class NonComputableException extends Exception {

        public NonComputableException(String message) {
            super(message);
        }
    }

    /**
     * Zero counts as positive.
     */
    private static boolean haveSameSign(final double a, final double b) {
        return (a < 0.0) ? (b < 0.0) : (b >= 0.0);
    }

}
