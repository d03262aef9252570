/*
 * Flag bit 0x1 gives horizontal, 0x2 stacked and 0x4 percent; overlap starts at 0 and gap at 150.
 */
package com.tf.cvchart.doc.rec.charttype;

/**
 * Bar or column chart group (BIFF Bar, 0x1017).
 */
public class BarType extends ChartTypeRecord {

    public short overlap;

    public short gap = 150;

    public boolean isHorizontal() {
        return isFlag(0x1);
    }

    public boolean isStacked() {
        return isFlag(0x2);
    }

    public boolean isPercent() {
        return isFlag(0x4);
    }
}
