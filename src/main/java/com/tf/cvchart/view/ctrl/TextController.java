/*
 * Holds one chart text for CellPainter: the constructor stores the string and the font index read
 * from the text's DataPoint. setPosition keeps the measurer and sizes the bounds around the text.
 */
package com.tf.cvchart.view.ctrl;

import com.tf.cvchart.doc.DataPoint;
import com.tf.cvchart.view.CellPainter;
import com.tf.cvchart.view.abs.ChartTextMeasurer;

/**
 * A text object of the chart (the chart title or an axis title) with its frame, painted by
 * CellPainter.
 */
public class TextController extends ChartViewController {

    public TextController(DataPoint text, String value, ChartController parent) {
        super(text, parent);
        this.painter = new CellPainter(this);
        this.textLayout.value = value;
        this.textLayout.fontIndex = DataPoint.getFontIndex(text);
    }

    /** Sizes the frame to the text and places its top-left corner at (x, y). */
    public void setPosition(ChartTextMeasurer measurer, int x, int y) {
        textMeasurer = measurer;
        // The margin is added on both sides; text 50 wide with a margin of 2 gives a frame 54
        // wide.
        int w = measurer.getTextWidth(textLayout.fontIndex, textLayout.value) + 2 * TEXT_MARGIN;
        int h = measurer.getTextHeight(textLayout.fontIndex, textLayout.value) + 2 * TEXT_MARGIN;
        bounds.setBounds(x, y, w, h);
    }
}
