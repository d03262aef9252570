/*
 * Turns the val of a:hue into a DrawingMLCTPositiveFixedAngle, parsed as an integer in 60000ths of
 * a degree, so "10800000" is 180 degrees.
 */
package com.tf.drawing.openxml.drawingml.im.taghandlers;

import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTPositiveFixedAngle;
import com.tf.drawing.openxml.drawingml.im.DrawingMLImportContext;
import com.tf.drawing.openxml.drawingml.im.taghandlers.base.ElementTagHandler;
import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTPositiveFixedAngle;

import org.xml.sax.Attributes;

/**
 * Reads the val of a:hue.
 */
public final class HueTransformHandler extends ElementTagHandler<DrawingMLCTPositiveFixedAngle> {

    public HueTransformHandler(DrawingMLImportContext context) {
        super(context);
    }

    @Override
    public void start(String tag, Attributes attributes) {
        super.start(tag, attributes);
        // A missing val still yields an object, with a null val, so the transform is kept;
        // malformed text throws NumberFormatException out of start.
        String val = attributes == null ? null : attributes.getValue("val");
        object = new DrawingMLCTPositiveFixedAngle(val == null ? null : DrawingMLSTPositiveFixedAngle.parse(val));
    }
}
