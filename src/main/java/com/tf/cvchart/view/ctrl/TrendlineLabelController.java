/*
 * Sizes and places the label that shows a trendline's equation. refresh reads the equation from
 * the parent TrendlineController, measures it with the chart group's measurer, and puts the box at
 * the trendline's last sample, kept inside the plot.
 */
package com.tf.cvchart.view.ctrl;

public final class TrendlineLabelController extends ChartViewController {
    public TrendlineLabelController(com.tf.cvchart.doc.ChartBase chartBase, ChartController parent) {
        super(chartBase, parent);
        this.painter = new com.tf.cvchart.view.TrendlineLabelRenderer(this);
    }
    
    /**
     * Sizes the label to its equation and places it at the end of the trendline, above it and
     * inside the plot.
     */
    public final void refresh() {
        TrendlineController trend = (TrendlineController) this.parent;
        ChartGroupController group = (ChartGroupController) trend.parent;
        com.tf.cvchart.view.abs.ChartTextMeasurer measurer = group.getView().getMeasurer();
        this.textMeasurer = measurer;
        this.textLayout.fontIndex = com.tf.cvchart.doc.DataPoint.getFontIndex((com.tf.cvchart.doc.DataPoint) this.target);
        int w = measurer.getTextWidth(textLayout.fontIndex, getEquation()) + 2 * TEXT_MARGIN;
        int h = measurer.getTextHeight(textLayout.fontIndex, getEquation()) + 2 * TEXT_MARGIN;
        java.awt.Rectangle plot = ((PlotController) group.parent).inner;
        // The anchor pairs lastX with the final sampleY entry, so the parent must already have
        // filled sampleY.
        java.awt.geom.Point2D end = TrendlineController.toDisplayPoint(group, trend.lastX, trend.sampleY[trend.sampleY.length - 1]);
        // The inner min keeps the right edge inside the plot and the outer max keeps the left edge
        // inside it: with plot x 0, width 100, w 30 and end x 120, x is min(90, 70) = 70.
        int x = Math.max(plot.x, Math.min((int) end.getX() - w, plot.x + plot.width - w));
        int y = Math.max(plot.y, Math.min((int) end.getY() - h, plot.y + plot.height - h));
        this.bounds.setBounds(x, y, w, h);
    }

    @Override
    public final String getEquation(){
        return ((TrendlineController) this.parent).equationText;
    }

}
