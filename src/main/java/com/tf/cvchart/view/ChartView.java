/*
 * Owns a chart's root controller and drives it. Layout must run before paint, for two reasons:
 * layout creates the text measurer that controllers reach through getView().getMeasurer(), and it
 * sets the root bounds that paint clips to. formatNumber turns an axis value into label text with
 * the decimals its tick step calls for.
 */
package com.tf.cvchart.view;

import com.tf.cvchart.doc.ChartContext;
import com.tf.cvchart.view.abs.AbstractRenderer;
import com.tf.cvchart.view.abs.ChartTextMeasurer;
import com.tf.cvchart.view.ctrl.ChartRootController;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A chart laid out in a rectangle and painted through a renderer: the root of its controller
 * tree, and the text measurer its controllers share.
 */
public class ChartView {

    private final ChartContext context;
    private final ChartRootController root;
    /**
     * Null until the first layout, and replaced on every layout so that measuring uses the
     * renderer most recently passed in.
     */
    private ChartTextMeasurer measurer;

    public ChartView(ChartContext context) {
        this.context = context;
        this.root = new ChartRootController(this, context);
    }

    public ChartContext getChartContext() {
        return context;
    }

    public ChartRootController getRoot() {
        return root;
    }

    public ChartTextMeasurer getMeasurer() {
        return measurer;
    }

    /** Lays the chart out in the rectangle (x, y, width, height), measuring with renderer. */
    public void layout(AbstractRenderer<?> renderer, int x, int y, int width, int height) {
        // The measurer is created before root.layout(), because controllers measure their labels
        // during layout.
        measurer = new ChartTextMeasurer(renderer);
        root.bounds.setBounds(x, y, width, height);
        root.layout();
    }

    /** Paints the chart as last laid out. */
    public void paint(AbstractRenderer<?> renderer) {
        renderer.beginDraw();
        try {
            // Everything the controllers draw is clipped to the rectangle given to the last
            // layout.
            renderer.clipRect(root.bounds.x, root.bounds.y, root.bounds.width, root.bounds.height);
            root.paint(renderer);
        } finally {
            // Runs even when a controller throws, so every beginDraw is matched by an endDraw.
            renderer.endDraw();
        }
    }

    /** A number as an axis shows it: as many decimals as the step between ticks needs. */
    public String formatNumber(double value, double step) {
        int decimals = 0;
        // Only a fractional step needs decimals. A step of 0.25 strips to scale 2, so ticks show 2
        // decimals; a step of 5 or 0 shows none.
        if (step > 0 && step < 1) {
            decimals = Math.max(0, BigDecimal.valueOf(step).stripTrailingZeros().scale());
        }
        // At most 10 decimals, rounded HALF_UP. For example, value 1.005 with step 0.01 gives
        // "1.01", and 2.5 with step 1 gives "3".
        BigDecimal v = BigDecimal.valueOf(value).setScale(Math.min(decimals, 10), RoundingMode.HALF_UP);
        String s = v.toPlainString();
        return s.equals("-0") ? "0" : s;
    }
}
