/*
 * Pairs a colour index with a StrokeData; the no-argument constructor leaves index 0 and a new
 * StrokeData.
 */
package com.tf.cvchart.view.ctrl.data;

/**
 * The automatic look of a point or frame: its fill colour index and its automatic line.
 */
public class PointStyle {

    public int colorIndex;
    public StrokeData dataPoint = new StrokeData();

    public PointStyle() {
    }

    public PointStyle(int colorIndex, StrokeData line) {
        this.colorIndex = colorIndex;
        // The given StrokeData is stored as it is, replacing the default one.
        this.dataPoint = line;
    }
}
