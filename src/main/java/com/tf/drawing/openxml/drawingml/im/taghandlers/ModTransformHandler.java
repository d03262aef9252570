/*
 * Turns the val of a:alphaMod or a:hueMod into a DrawingMLCTPositivePercentage in 1000ths of a
 * percent; "150%" and "150000" both give 150000.
 */
package com.tf.drawing.openxml.drawingml.im.taghandlers;

import com.tf.drawing.openxml.drawingml.defaultImpl.model.DrawingMLCTPositivePercentage;
import com.tf.drawing.openxml.drawingml.im.DrawingMLImportContext;
import com.tf.drawing.openxml.drawingml.im.taghandlers.base.ElementTagHandler;
import com.tf.drawing.openxml.drawingml.simpletypes.DrawingMLSTPositivePercentage;

import org.xml.sax.Attributes;

/**
 * Reads the val of a:alphaMod and a:hueMod.
 */
public final class ModTransformHandler extends ElementTagHandler<DrawingMLCTPositivePercentage> {

    public ModTransformHandler(DrawingMLImportContext context) {
        super(context);
    }

    @Override
    public void start(String tag, Attributes attributes) {
        super.start(tag, attributes);
        // Without val the object is still made, wrapping null; a val that neither form of parsing
        // accepts throws NumberFormatException out of start.
        String val = attributes == null ? null : attributes.getValue("val");
        object = new DrawingMLCTPositivePercentage(val == null ? null : DrawingMLSTPositivePercentage.parse(val));
    }
}
