/*
 * Holds categoryLabelingFrequency and categoryTickFrequency, both zero until set.
 */
package com.tf.cvchart.doc.rec;

/**
 * Zoom of the chart sheet (BIFF Scl, 0x00A0).
 */
public class ScaleRecord extends ChartRecord {

    public short categoryLabelingFrequency;

    public short categoryTickFrequency;
}
