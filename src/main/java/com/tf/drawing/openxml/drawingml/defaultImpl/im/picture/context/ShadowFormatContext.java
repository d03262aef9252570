/*
 * A plain holder whose fields stay false and zero until a reader sets them.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.im.picture.context;

/**
 * The shadow of a picture: none, or an offset (EMU) and blur (EMU) in a direction (degrees).
 */
public class ShadowFormatContext {

    public boolean noShadow;
    public long distance;
    public double direction;
    public long blurRadius;
}
