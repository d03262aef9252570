/*
 * Paints a trendline's equation label. Only the label layer is drawn: the equation in black, in
 * the label's font index, inside the text bounds its controller computed.
 */
package com.tf.cvchart.view;

import com.tf.cvchart.view.abs.AbstractRenderer;
import com.tf.cvchart.view.ctrl.ChartPaint;
import com.tf.cvchart.view.ctrl.TrendlineLabelController;

/**
 * Paints a trendline's label: its equation in the label's font, in its frame.
 */
public class TrendlineLabelRenderer extends ChartPainter {

    public TrendlineLabelRenderer(TrendlineLabelController controller) {
        super(controller);
    }

    @Override
    public void paintLabels(AbstractRenderer<?> renderer) {
        // This cast holds because the constructor takes only a TrendlineLabelController.
        TrendlineLabelController label = (TrendlineLabelController) target;
        ChartPaint.drawText(renderer, label.getView().getMeasurer(), label.getEquation(), label.textLayout.fontIndex, ChartPaint.BLACK,
                label.getTextBounds(), (short) 0);
    }
}
