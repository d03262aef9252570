/*
 * Carries an outer shadow's attributes as read: blur, distance, direction, scale, skew, alignment
 * text and the rotation flag. All are objects, so an absent attribute stays null.
 */
package com.tf.drawing.openxml.drawingml.defaultImpl.model;

import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTFixedAngle;
import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTPercentage;
import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTPositiveCoordinate;
import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTPositiveFixedAngle;

import java.io.Serializable;

/**
 * An outer shadow (a:outerShdw); an attribute not given is null.
 */
public class DrawingMLCTOuterShadowEffect implements Serializable {

    private static final long serialVersionUID = 1L;

    public DrawingMLSTPositiveCoordinate blurRad;
    public DrawingMLSTPositiveCoordinate dist;
    public DrawingMLSTPositiveFixedAngle dir;
    public DrawingMLSTPercentage sx;
    public DrawingMLSTPercentage sy;
    public DrawingMLSTFixedAngle kx;
    public DrawingMLSTFixedAngle ky;
    /**
     * Text such as "br"; ShadowAlignType.fromValue turns it into a type and gives B for null.
     */
    public String algn;
    public Boolean rotWithShape;
}
