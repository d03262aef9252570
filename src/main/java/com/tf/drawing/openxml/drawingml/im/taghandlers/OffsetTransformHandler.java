/*
 * Turns the val of a:alphaOff into a DrawingMLCTFixedPercentage; the percentage inside is in
 * 1000ths of a percent, so "-25%" becomes -25000.
 */
package com.tf.drawing.openxml.drawingml.im.taghandlers;

import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTFixedPercentage;
import com.tf.drawing.openxml.drawingml.im.DrawingMLImportContext;
import com.tf.drawing.openxml.drawingml.im.taghandlers.base.ElementTagHandler;
import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTFixedPercentage;

import org.xml.sax.Attributes;

/**
 * Reads the val of a:alphaOff.
 */
public final class OffsetTransformHandler extends ElementTagHandler<DrawingMLCTFixedPercentage> {

    public OffsetTransformHandler(DrawingMLImportContext context) {
        super(context);
    }

    @Override
    public void start(String tag, Attributes attributes) {
        super.start(tag, attributes);
        // A missing val still yields an object wrapping null; unparsable text throws
        // NumberFormatException out of start.
        String val = attributes == null ? null : attributes.getValue("val");
        object = new DrawingMLCTFixedPercentage(val == null ? null : DrawingMLSTFixedPercentage.parse(val));
    }
}
