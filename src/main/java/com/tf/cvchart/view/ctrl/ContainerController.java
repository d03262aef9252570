/*
 * Adds nothing to ChartController; it groups child controllers that paint themselves.
 */
package com.tf.cvchart.view.ctrl;

import com.tf.cvchart.doc.ChartBase;

/**
 * A controller whose painting is only that of its children (labels, bars, markers).
 */
public class ContainerController extends ChartController {

    public ContainerController(ChartBase model, ChartController parent) {
        super(model, parent);
    }
}
