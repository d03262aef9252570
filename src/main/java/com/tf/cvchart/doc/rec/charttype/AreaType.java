/*
 * Reads its options from the inherited flags: bit 0x1 for stacked, 0x2 for percent.
 */
package com.tf.cvchart.doc.rec.charttype;

/**
 * Area chart group (BIFF Area, 0x101A).
 */
public class AreaType extends ChartTypeRecord {

    public boolean isStacked() {
        return isFlag(0x1);
    }

    public boolean isPercent() {
        return isFlag(0x2);
    }
}
