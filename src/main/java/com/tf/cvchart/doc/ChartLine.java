/*
 * Pairs a line kind (drop 0, high-low 1, series 2, leader 3) with its line format; clone
 * duplicates the format, so lineFormat must be non-null.
 */
package com.tf.cvchart.doc;

import com.tf.cvchart.doc.rec.AxisFormatRecord;

/**
 * A line drawn across a chart group (BIFF CrtLine, 0x101C): drop lines 0, high-low lines 1,
 * series lines 2 or leader lines 3, with its line format.
 */
public class ChartLine extends ChartBase {

    public short lineType;
    public AxisFormatRecord lineFormat;

    public ChartLine(short lineType, AxisFormatRecord lineFormat) {
        this.lineType = lineType;
        this.lineFormat = lineFormat;
    }

    @Override
    public Object clone() {
        return new ChartLine(lineType, (AxisFormatRecord) lineFormat.clone());
    }
}
