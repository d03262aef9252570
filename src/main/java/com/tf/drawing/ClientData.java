/*
 * Serializable, cloneable holder for host-document data attached to a shape through the shape's
 * client-data property.
 */
package com.tf.drawing;

import java.io.Serializable;

/**
 * Data that the host document (a slide, a sheet) keeps with a shape.
 */
public class ClientData implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @Override
    public Object clone() {
        try {
            // Object.clone makes a field-by-field copy. The exception cannot occur because the
            // class is Cloneable, so it is rethrown as an error.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
