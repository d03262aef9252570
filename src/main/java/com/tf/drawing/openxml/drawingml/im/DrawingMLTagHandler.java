/*
 * Gives a handler a typed object field that getObject returns; it stays null until a subclass
 * assigns it, usually in start.
 */
package com.tf.drawing.openxml.drawingml.im;

/**
 * A handler that reads its element into an object of the DrawingML model.
 */
public class DrawingMLTagHandler<ObjectType> extends TagHandler {

    protected ObjectType object;

    public DrawingMLTagHandler(DrawingMLImportContext context) {
        super(context);
    }

    @Override
    public ObjectType getObject() {
        return object;
    }
}
