/*
 * Requires a public clone returning Object, so that formats can duplicate such values.
 */
package com.tf.drawing;

/**
 * A property value of a format that is itself a small mutable object, copied with the format.
 */
public interface FormatProperty extends Cloneable {

    public Object clone();
}
