package com.tf.cvchart.doc.rec;

/**
 * The fill effect as the .xls reader makes it; the model keeps it as an ErrorBarRecord.
 */
public class FillEffectFormat extends ErrorBarRecord {
}
