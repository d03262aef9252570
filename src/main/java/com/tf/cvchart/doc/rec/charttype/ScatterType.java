package com.tf.cvchart.doc.rec.charttype;

/**
 * Scatter or bubble chart group (BIFF Scatter, 0x101B).
 */
public class ScatterType extends ChartTypeRecord {

    public short size = 100;

    public short lines = 1;

    public boolean bubbles;

    public boolean showNegativeBubbles;

    public boolean hasShadow;
}
