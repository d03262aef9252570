/*
 * Holds four marker settings; the no-argument constructor keeps size 5 and style 1, with both
 * colour indexes 0.
 */
package com.tf.cvchart.view.ctrl.data;

/**
 * The automatic marker of a series: its size, style (1 square ... 9 plus) and colours.
 */
public class SeriesStyle {

    /**
     * Marker size; the default is 5.
     */
    public int shapeData = 5;
    public int style = 1;
    public int colorIndex;
    public int altColorIndex;

    public SeriesStyle() {
    }

    public SeriesStyle(int shapeData, int style, int colorIndex, int altColorIndex) {
        this.shapeData = shapeData;
        this.style = style;
        this.colorIndex = colorIndex;
        this.altColorIndex = altColorIndex;
    }
}
