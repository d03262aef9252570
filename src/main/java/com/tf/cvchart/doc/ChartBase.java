/*
 * Gives chart model objects a public clone returning a field-by-field copy;
 * CloneNotSupportedException cannot occur because the class is Cloneable, so it is rethrown as
 * InternalError.
 */
package com.tf.cvchart.doc;

/**
 * Base of the chart model's objects, the model type that the view controllers hold.
 */
public abstract class ChartBase implements Cloneable {

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }
}
