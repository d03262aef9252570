/*
 * Draws a trendline in the frame layer from the samples its controller holds. Each finite sample
 * is mapped to plot coordinates through the parent group and joined into one path. That path is
 * stored back on the controller as its outline and bounds, and then stroked.
 */
package com.tf.cvchart.view;

import com.tf.cvchart.doc.ChartSeries2;
import com.tf.cvchart.view.abs.AbstractRenderer;
import com.tf.cvchart.view.ctrl.ChartGroupController;
import com.tf.cvchart.view.ctrl.ChartPaint;
import com.tf.cvchart.view.ctrl.TrendlineController;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * Paints a trendline: the line through its sampled points on the plot, in its series' line format
 * (black when automatic).
 */
public class TrendlineRenderer extends ChartPainter {

    public TrendlineRenderer(TrendlineController controller) {
        super(controller);
    }

    @Override
    public void paintFrame(AbstractRenderer<?> renderer) {
        TrendlineController trend = (TrendlineController) target;
        // Without samples nothing is drawn, and the outline and bounds keep their previous values.
        if (trend.sampleX == null || trend.sampleY == null) {
            return;
        }
        GeneralPath path = new GeneralPath();
        for (int i = 0; i < trend.sampleX.length; i++) {
            // Non-finite samples are skipped, and the next finite sample is joined straight to the
            // previous one, so no gap appears in the line.
            if (Double.isNaN(trend.sampleY[i]) || Double.isInfinite(trend.sampleY[i])) {
                continue;
            }
            // The parent is cast to ChartGroupController, which is the controller that creates and
            // adds trendlines.
            Point2D p = TrendlineController.toDisplayPoint((ChartGroupController) trend.parent, trend.sampleX[i], trend.sampleY[i]);
            // The first finite sample starts the path; every later one extends it.
            if (path.getCurrentPoint() == null) {
                path.moveTo(p.getX(), p.getY());
            } else {
                path.lineTo(p.getX(), p.getY());
            }
        }
        trend.outline = path;
        trend.bounds = path.getBounds2D();
        ChartSeries2 series = (ChartSeries2) trend.model;
        // The stroke is twice the zoom wide. The series' line format sets the colour, falling back
        // to black when the series has no format.
        ChartPaint.stroke(renderer, path, ChartPaint.line(renderer, series.seriesFormat == null ? null : series.seriesFormat.lineFormat,
                ChartPaint.BLACK), 2 * renderer.zoom);
    }
}
