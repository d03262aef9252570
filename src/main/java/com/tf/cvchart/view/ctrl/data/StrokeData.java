/*
 * Plain holder for the stroke settings of a chart part's automatic line: the no-argument
 * constructor keeps the field defaults, and the other constructor sets all three values as given.
 */
package com.tf.cvchart.view.ctrl.data;

/**
 * The automatic line of a chart part: what is drawn when its line format is automatic (palette
 * colour index, 0x38 the automatic foreground, weight -1 hairline to 2 wide, and dash pattern 0 solid to 4 dash-dot-dot).
 */
public class StrokeData {

    /**
     * The colour is an index into the chart palette, not an RGB value.
     */
    public int colorIndex = 0x38;
    public short weight = -1;
    public short dashStyle;

    public StrokeData() {
    }

    public StrokeData(int colorIndex, short weight, short dashStyle) {
        this.colorIndex = colorIndex;
        this.weight = weight;
        this.dashStyle = dashStyle;
    }
}
