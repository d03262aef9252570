/*
 * Wraps one CalcSheet reference that is given at construction.
 */
package com.tf.cvcalc.doc;

public final class SheetRef {
    protected CalcSheet sheet;

    public SheetRef(CalcSheet sheet) {
        this.sheet = sheet;
    }
}
