/*
 * Turns the val of a:tint, a:shade or a:alpha into a DrawingMLCTPositiveFixedPercentage; "75%" and
 * "75000" both store 75000, which getFloatValue reads back as 0.75.
 */
package com.tf.drawing.openxml.drawingml.im.taghandlers;

import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTPositiveFixedPercentage;
import com.tf.drawing.openxml.drawingml.im.DrawingMLImportContext;
import com.tf.drawing.openxml.drawingml.im.taghandlers.base.ElementTagHandler;
import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTPositiveFixedPercentage;

import org.xml.sax.Attributes;

/**
 * Reads the val of a:tint, a:shade and a:alpha.
 */
public final class PercentTransformHandler extends ElementTagHandler<DrawingMLCTPositiveFixedPercentage> {

    public PercentTransformHandler(DrawingMLImportContext context) {
        super(context);
    }

    @Override
    public void start(String tag, Attributes attributes) {
        super.start(tag, attributes);
        // No val gives an object wrapping null, so the transform is kept; unparsable text throws
        // NumberFormatException out of start.
        String val = attributes == null ? null : attributes.getValue("val");
        object = new DrawingMLCTPositiveFixedPercentage(val == null ? null : DrawingMLSTPositiveFixedPercentage.parse(val));
    }
}
