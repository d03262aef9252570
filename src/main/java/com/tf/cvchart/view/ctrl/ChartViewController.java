/*
 * Holds one chart text (title, axis title, label) with its model as target, the layout and
 * measurer that draw it, and a frame that is the controller's bounds. The text itself sits inside
 * the frame, inset by TEXT_MARGIN on every side.
 */
package com.tf.cvchart.view.ctrl;

import com.tf.cvchart.doc.ChartBase;
import com.tf.cvchart.view.abs.TextMeasurer;
import com.tf.cvchart.view.ctrl.text.TextLayoutData;

import java.awt.Rectangle;

/**
 * A text of the chart (title, axis title, label) in its frame: target is the text object
 * (a DataPoint), the frame is the cell bounds and the text sits in the text bounds inside it.
 */
public class ChartViewController extends ChartController {

    /** Space between a text frame and its text. */
    public static final int TEXT_MARGIN = 2;

    public ChartBase target;
    public TextLayoutData textLayout = new TextLayoutData();
    public TextMeasurer textMeasurer;
    public boolean wrapText;

    public ChartViewController(ChartBase model, ChartController parent) {
        super(model, parent);
        this.target = model;
    }

    /** The frame of the text. */
    public Rectangle getCellBounds() {
        // Returns the live bounds, not a copy; changing it moves the controller.
        return bounds;
    }

    /** Where the text itself is drawn. */
    public Rectangle getTextBounds() {
        // Each side is inset by 2 and the size never goes negative: a 3-pixel-wide frame leaves a
        // text width of 0.
        return new Rectangle(bounds.x + TEXT_MARGIN, bounds.y + TEXT_MARGIN,
                Math.max(0, bounds.width - 2 * TEXT_MARGIN), Math.max(0, bounds.height - 2 * TEXT_MARGIN));
    }

    /** A trendline label's equation; other texts have none. */
    public String getEquation() {
        return null;
    }
}
