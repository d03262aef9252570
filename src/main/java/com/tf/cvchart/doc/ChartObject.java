/*
 * Ties each chart object to its owning ChartContext; subclasses implement copy to rebuild
 * themselves under a given context.
 */
package com.tf.cvchart.doc;

/**
 * A chart object that belongs to one chart document; copy makes its twin in another document.
 */
public abstract class ChartObject extends ChartBase {

    public ChartContext context;

    protected ChartObject(ChartContext context) {
        this.context = context;
    }

    public abstract Object copy(ChartContext context);
}
