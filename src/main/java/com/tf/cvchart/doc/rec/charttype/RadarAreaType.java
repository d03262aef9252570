/*
 * Sets or clears only bit 0x1 of the inherited flags, keeping the others: flags 0x3 cleared
 * becomes 0x2.
 */
package com.tf.cvchart.doc.rec.charttype;

/**
 * Filled radar chart group (BIFF RadarArea, 0x1040).
 */
public class RadarAreaType extends ChartTypeRecord {

    /** Whether the category labels stand around the radar (flag 0x1). */
    public void setAxisLabelsVisible(boolean visible) {
        flags = (short) (visible ? flags | 0x1 : flags & ~0x1);
    }
}
