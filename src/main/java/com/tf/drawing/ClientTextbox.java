/*
 * Serializable, cloneable holder for a shape's host-kept text, stored in the shape's
 * client-textbox property.
 */
package com.tf.drawing;

import java.io.Serializable;

/**
 * The text of a shape, kept by the host document.
 */
public class ClientTextbox implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @Override
    public Object clone() {
        try {
            // The copy is field by field. The exception cannot occur for a Cloneable class, hence
            // the InternalError.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
