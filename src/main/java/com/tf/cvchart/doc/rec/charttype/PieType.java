/*
 * Holds angle, hole and inclination, all zero until set.
 */
package com.tf.cvchart.doc.rec.charttype;

/**
 * Pie or doughnut chart group (BIFF Pie, 0x1019).
 */
public class PieType extends ChartTypeRecord {

    public short angle;

    public short hole;

    public short inclination;
}
