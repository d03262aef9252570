/*
 * Holds the shadow picked from a picture's effect lists; add keeps the current shadow whenever the
 * other context has none.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.im.picture.context;

/**
 * The effects of a picture, as its effect lists give them; a later list's shadow replaces an
 * earlier one's.
 */
public class EffectFormatContext {

    public ShadowFormatContext shadowFormat;

    public final void add(EffectFormatContext other) {
        if (other.shadowFormat != null) {
            shadowFormat = other.shadowFormat;
        }
    }
}
