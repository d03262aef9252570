/*
 * Object.clone gives a shallow copy, so array and object fields such as a formula's bytes stay
 * shared with the original.
 */
package com.tf.cvchart.doc.rec;

/**
 * Base of the chart's BIFF record values: a copy is a field-by-field clone.
 */
public class ChartRecord implements Cloneable {

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot be reached since the class implements Cloneable; it is wrapped only because
            // the exception is checked.
            throw new InternalError(e);
        }
    }
}
