/*
 * Keeps one colour transform both in a typed field and in the catch-all object field.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import java.io.Serializable;

/**
 * One colour transform of a colour (EG_ColorTransform): tint, shade, alpha and satMod have
 * their own fields; any other transform is kept in object, with its tag name.
 */
public class DrawingMLEGColorTransform implements Serializable {

    private static final long serialVersionUID = 1L;

    public DrawingMLCTPositiveFixedPercentage tint;
    public DrawingMLCTPositiveFixedPercentage shade;
    public DrawingMLCTPositiveFixedPercentage alpha;
    public DrawingMLCTPercentage satMod;
    /**
     * After any setter this is the value given to the last setter call; transforms without a typed
     * field are kept only here.
     */
    public Object object;

    /**
     * Each setter writes its typed field and object together and leaves the other typed fields as
     * they were, so calling setTint and then setShade leaves both tint and shade set while object
     * holds only the shade.
     */
    public final void setTint(DrawingMLCTPositiveFixedPercentage tint) {
        this.tint = tint;
        this.object = tint;
    }

    public final void setShade(DrawingMLCTPositiveFixedPercentage shade) {
        this.shade = shade;
        this.object = shade;
    }

    public final void setAlpha(DrawingMLCTPositiveFixedPercentage alpha) {
        this.alpha = alpha;
        this.object = alpha;
    }

    public final void setSatMod(DrawingMLCTPercentage satMod) {
        this.satMod = satMod;
        this.object = satMod;
    }
}
