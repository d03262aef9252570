/*
 * Plain public fields, all zero or false on creation, set by whoever reads or writes the record.
 */
package com.tf.cvchart.doc.rec.charttype;

/**
 * Pie of pie or bar of pie chart group (BIFF BopPop, 0x1061).
 */
public class BopPopType extends ChartTypeRecord {

    public byte type;

    public boolean custom;

    public short below;

    public short above;

    public short bad;

    public short cross;

    public double degree;

    public short angle;
}
