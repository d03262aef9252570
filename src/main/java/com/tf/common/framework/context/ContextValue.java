/*
 * Wraps one value of any type. Its boolean view is true only for Boolean.TRUE.
 */
package com.tf.common.framework.context;

/**
 * A value kept in a ContextRegistry or a DocumentContext.
 */
public final class ContextValue {

    public final Object value;

    public ContextValue(Object value) {
        this.value = value;
    }

    public boolean booleanValue() {
        return value instanceof Boolean && ((Boolean) value).booleanValue();
    }

    @Override
    public String toString() {
        // A null value prints as "null".
        return String.valueOf(value);
    }
}
