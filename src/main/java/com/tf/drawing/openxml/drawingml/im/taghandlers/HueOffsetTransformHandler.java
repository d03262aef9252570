/*
 * Turns the val of a hue offset element into a DrawingMLCTAngle holding an integer angle in
 * 60000ths of a degree.
 */
package com.tf.drawing.openxml.drawingml.im.taghandlers;

import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTAngle;
import com.tf.drawing.openxml.drawingml.im.DrawingMLImportContext;
import com.tf.drawing.openxml.drawingml.im.taghandlers.base.ElementTagHandler;
import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTAngle;

import org.xml.sax.Attributes;

/**
 * Reads the val of a:hueOff.
 */
public final class HueOffsetTransformHandler extends ElementTagHandler<DrawingMLCTAngle> {

    public HueOffsetTransformHandler(DrawingMLImportContext context) {
        super(context);
    }

    @Override
    public void start(String tag, Attributes attributes) {
        super.start(tag, attributes);
        // No val gives an angle object with null inside; a val Integer.parseInt rejects, such as a
        // decimal, throws NumberFormatException out of start.
        String val = attributes == null ? null : attributes.getValue("val");
        object = new DrawingMLCTAngle(val == null ? null : DrawingMLSTAngle.parse(val));
    }
}
