/*
 * Paints one controller's part in three layers that always run in the same order (frame, then
 * markers, then labels). Each layer does nothing here, so a subclass overrides only the layers it
 * draws and keeps that order.
 */
package com.tf.cvchart.view;

import com.tf.cvchart.view.abs.AbstractRenderer;
import com.tf.cvchart.view.ctrl.ChartController;

/**
 * Paints what a controller laid out: first the frame, then the markers, then the labels.
 */
public class ChartPainter {

    /**
     * The controller whose layout is painted. Subclasses cast it to their own controller type.
     */
    public ChartController target;

    public ChartPainter(ChartController controller) {
        this.target = controller;
    }

    public void paint(AbstractRenderer<?> renderer) {
        paintFrame(renderer);
        paintMarkers(renderer);
        paintLabels(renderer);
    }

    public void paintFrame(AbstractRenderer<?> renderer) {
    }

    public void paintMarkers(AbstractRenderer<?> renderer) {
    }

    public void paintLabels(AbstractRenderer<?> renderer) {
    }
}
