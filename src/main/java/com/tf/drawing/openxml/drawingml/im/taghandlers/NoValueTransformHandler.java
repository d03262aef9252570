/*
 * Handles valueless colour transforms by adding nothing to its base class: it reads no attributes
 * and sets no object, so the tag alone carries the meaning.
 */
package com.tf.drawing.openxml.drawingml.im.taghandlers;

import com.tf.drawing.openxml.drawingml.im.DrawingMLImportContext;
import com.tf.drawing.openxml.drawingml.im.taghandlers.base.ElementTagHandler;

/**
 * Reads a colour transform without a value (a:comp, a:inv, a:gray, a:gamma, a:invGamma); its
 * tag says all.
 */
public final class NoValueTransformHandler extends ElementTagHandler<Object> {

    public NoValueTransformHandler(DrawingMLImportContext context) {
        super(context);
    }
}
