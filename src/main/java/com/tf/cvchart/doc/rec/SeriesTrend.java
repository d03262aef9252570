/*
 * Trendline options, zero or false at first except intercept, which starts as NaN; a test for it
 * needs Double.isNaN, since NaN equals nothing.
 */
package com.tf.cvchart.doc.rec;

/**
 * A trendline series (BIFF SerAuxTrend, 0x104B).
 */
public class SeriesTrend extends ChartRecord {

    public byte type;

    /** the polynomial's order, or the moving average's period */
    public byte order;

    public double intercept = Double.NaN;

    public boolean displayRSquared;

    public boolean displayEquation;

    public double forward;

    public double backward;
}
