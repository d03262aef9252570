/*
 * Turns the val attribute of a channel transform element into a DrawingMLCTPercentage, accepting
 * both the "50000" and the "50%" form.
 */
package com.tf.drawing.openxml.drawingml.im.taghandlers;

import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTPercentage;
import com.tf.drawing.openxml.drawingml.im.DrawingMLImportContext;
import com.tf.drawing.openxml.drawingml.im.taghandlers.base.ElementTagHandler;
import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTPercentage;

import org.xml.sax.Attributes;

/**
 * Reads the val of a:sat, a:lum, a:red, a:green, a:blue and their Off and Mod forms.
 */
public final class ChannelTransformHandler extends ElementTagHandler<DrawingMLCTPercentage> {

    public ChannelTransformHandler(DrawingMLImportContext context) {
        super(context);
    }

    @Override
    public void start(String tag, Attributes attributes) {
        super.start(tag, attributes);
        // A null attribute list or a missing val still gives an object, whose val is null; a
        // malformed val makes parse throw NumberFormatException out of start.
        String val = attributes == null ? null : attributes.getValue("val");
        object = new DrawingMLCTPercentage(val == null ? null : DrawingMLSTPercentage.parse(val));
    }
}
