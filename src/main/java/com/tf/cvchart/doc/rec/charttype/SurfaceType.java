package com.tf.cvchart.doc.rec.charttype;

/**
 * Surface chart group (BIFF Surf, 0x103F).
 */
public class SurfaceType extends ChartTypeRecord {

}
