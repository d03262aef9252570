/*
 * Base for handlers of DrawingML elements: start records the opening tag name, and end closes any
 * child handler still open, reports that recorded name to the parent and then detaches from it.
 * start must run before end, or the parent receives a null name.
 */
package com.tf.drawing.openxml.drawingml.im.taghandlers.base;

import com.tf.drawing.openxml.drawingml.im.DrawingMLImportContext;

import org.xml.sax.Attributes;

/**
 * Tag handler for OOXML element
 */
public abstract class ElementTagHandler<ObjectType>
        extends com.tf.drawing.openxml.drawingml.im.DrawingMLTagHandler<ObjectType>
{
    protected String tagName = null;


    /**
     * ElementTagHandler
     */
    public ElementTagHandler(DrawingMLImportContext context)
    {
        super(context);
    }


    /**
     * start
     */
    @Override
    public void start(String tag, Attributes attributes)
    {
        super.start(tag, attributes);
        tagName = tag;
    }


    /**
     * end
     */
    @Override
    public void end(String tag)
    {
        if (this.child != null)
        {
            this.child.end(null);
        }
        parent.notifyElementEnd(tagName, this);
        setParent(null);
    }
}
