/*
 * Lists the nine anchor positions of a shadow, each with its text value and its place as fractions
 * of the shape's size; fromValue turns a read value into one of them.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl;

/**
 * Where a shadow is anchored on its shape (a:outerShdw algn): the fraction of the shape's width
 * and height from its top left to the anchor.
 */
public enum ShadowAlignType {
    /**
     * For a 200 by 100 shape, R's factors of 1 and 0.5 put the anchor at (200, 50).
     */
    TL("tl", 0f, 0f), T("t", 0.5f, 0f), TR("tr", 1f, 0f), L("l", 0f, 0.5f), CTR("ctr", 0.5f, 0.5f),
    R("r", 1f, 0.5f), BL("bl", 0f, 1f), B("b", 0.5f, 1f), BR("br", 1f, 1f);

    public final String value;
    public final float offsetFactorX;
    public final float offsetFactorY;

    ShadowAlignType(String value, float offsetFactorX, float offsetFactorY) {
        this.value = value;
        this.offsetFactorX = offsetFactorX;
        this.offsetFactorY = offsetFactorY;
    }

    /**
     * @return the type of an algn value; bottom (the DrawingML default) for an unknown one
     */
    public static ShadowAlignType fromValue(String value) {
        for (ShadowAlignType t : values()) {
            if (t.value.equals(value)) {
                return t;
            }
        }
        // A null value matches no constant, since equals with null is false, so it also gives B.
        return B;
    }
}
