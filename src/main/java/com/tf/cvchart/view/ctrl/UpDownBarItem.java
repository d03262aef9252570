/*
 * Computes and paints one up or down bar. Layout reaches the group through the parent's parent and
 * the plot through the group, reads the first and last series' values at this item's point, and
 * maps them through the plot's categoryToScreen and valueToScreen. Paint fills and outlines the
 * resulting rectangle. Direction is set outside this class and picks white or black as the
 * automatic fill.
 */
package com.tf.cvchart.view.ctrl;

import com.tf.cvchart.doc.DropBar;
import com.tf.cvchart.view.abs.AbstractRenderer;
import com.tf.cvchart.view.ctrl.data.ChartData;

import java.awt.geom.Rectangle2D;

/**
 * An up or down bar of a line chart: at one point, from the first series' value to the last's;
 * the point is the item's place among its parent's children.
 */
public class UpDownBarItem extends ChartController {

    /** 0 for an up bar (the last value is greater), 1 for a down bar. */
    public byte direction;

    /**
     * Null when either end value is a gap; paint then draws nothing.
     */
    public Rectangle2D bar;

    public UpDownBarItem(DropBar format, ChartController parent) {
        super(format, parent);
    }

    public DropBar getFormat() {
        return (DropBar) model;
    }

    @Override
    public void layout() {
        ChartGroupController group = (ChartGroupController) parent.parent;
        PlotController plot = (PlotController) group.parent;
        int px = parent.indexOfChild(this);
        ChartData data = group.data;
        Double first = data.getValueAt(ChartData.VALUES, 0, px);
        Double last = data.getValueAt(ChartData.VALUES, data.getSeriesCount() - 1, px);
        // A missing value at either end means no bar at this point.
        if (first == null || last == null) {
            bar = null;
            return;
        }
        int points = Math.max(1, data.getPointCount());
        double slot = plot.inner.width / (double) points;
        // the gap between bars, in percent of a bar's width
        double gap = Math.max(0, getFormat() == null ? 150 : getFormat().dropBarRecord.gap) / 100.0;
        // Example: a slot of 60 with gap 150 gives a width of 24, leaving 18 on each side.
        double width = slot / (1 + gap);
        double x = plot.categoryToScreen(px, points) + (slot - width) / 2;
        double y1 = plot.valueToScreen(first), y2 = plot.valueToScreen(last);
        // The top is the smaller y, so the height is positive whichever series is greater.
        bar = new Rectangle2D.Double(x, Math.min(y1, y2), width, Math.abs(y2 - y1));
    }

    @Override
    public void paint(AbstractRenderer<?> renderer) {
        if (bar == null) {
            return;
        }
        DropBar format = getFormat();
        // Direction 0 has white as its automatic fill, any other direction black.
        int automatic = direction == 0 ? ChartPaint.WHITE : ChartPaint.BLACK;
        ChartPaint.fill(renderer, bar, ChartPaint.fill(renderer, format == null ? null : format.areaFormat, automatic));
        ChartPaint.stroke(renderer, bar, ChartPaint.line(renderer, format == null ? null : format.lineFormat, ChartPaint.BLACK),
                renderer.zoom);
    }
}
