package com.tf.cvchart.doc.rec.charttype;

/**
 * Filled radar chart group (BIFF RadarArea, 0x1040).
 */
public class RadarAreaType extends ChartTypeRecord {
}
