/*
 * Reads its options from the inherited flags: bit 0x1 for stacked, 0x2 for percent.
 */
package com.tf.cvchart.doc.rec.charttype;

/**
 * Line chart group (BIFF Line, 0x1018).
 */
public class LineType extends ChartTypeRecord {

    public boolean isStacked() {
        return isFlag(0x1);
    }

    public boolean isPercent() {
        return isFlag(0x2);
    }
}
