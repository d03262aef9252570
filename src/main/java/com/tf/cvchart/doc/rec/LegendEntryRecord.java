/*
 * Holds legendTextFlags and seriesIndex, both zero until set.
 */
package com.tf.cvchart.doc.rec;

/**
 * A legend entry's series and flags (BIFF LegendException, 0x1043).
 */
public class LegendEntryRecord extends ChartRecord {

    public short legendTextFlags;

    public short seriesIndex;
}
