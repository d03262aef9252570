package com.tf.cvchart.doc.rec.charttype;

/**
 * Radar chart group (BIFF Radar, 0x103E).
 */
public class RadarType extends ChartTypeRecord {
}
