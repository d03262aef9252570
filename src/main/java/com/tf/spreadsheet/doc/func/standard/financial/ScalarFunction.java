/*
 * Maps one double to another; x is the point at which the function is sampled.
 */
package com.tf.spreadsheet.doc.func.standard.financial;

/**
 * A function of one number, whose root {@link Bisect} searches.
 */
public interface ScalarFunction {
    double evaluate(double x);
}
