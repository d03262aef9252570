/*
 * Holds one bar's record with its line and area formats, all three created with the object. copy
 * clones each one without a check, so none of them may be set to null before copying.
 */
package com.tf.cvchart.doc;

import com.tf.cvchart.doc.rec.AreaFormat;
import com.tf.cvchart.doc.rec.AxisFormatRecord;
import com.tf.cvchart.doc.rec.DropBarRecord;

/**
 * An up or down bar of a line chart group (BIFF DropBar block, 0x103D).
 */
public class DropBar extends ChartObject {

    public DropBarRecord dropBarRecord = new DropBarRecord();
    public AxisFormatRecord lineFormat = new AxisFormatRecord();
    public AreaFormat areaFormat = new AreaFormat();

    public DropBar(ChartContext context) {
        super(context);
    }

    @Override
    public Object copy(ChartContext context) {
        DropBar out = new DropBar(context);
        out.dropBarRecord = (DropBarRecord) dropBarRecord.clone();
        out.lineFormat = (AxisFormatRecord) lineFormat.clone();
        out.areaFormat = (AreaFormat) areaFormat.clone();
        return out;
    }
}
