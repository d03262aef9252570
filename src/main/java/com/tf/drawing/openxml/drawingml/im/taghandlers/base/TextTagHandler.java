package com.tf.drawing.openxml.drawingml.im.taghandlers.base;

import org.xml.sax.Attributes;

/**
 * Tag handler for OOXML text
 */
public abstract class TextTagHandler<ObjectType>
        extends com.tf.drawing.openxml.drawingml.im.DrawingMLTagHandler<ObjectType>
{
    /**
     * TextTagHandler
     */
    public TextTagHandler()
    {
        // Text handlers are built without an import context.
        super(null);
    }


    /**
     * start
     */
    @Override
    public void start(String tag, Attributes attributes)
    {
        // Clears any earlier result. object stays null until end parses the buffered text.
        this.object = null;
    }


    /**
     * end
     */
    @Override
    public void end(String tag)
    {
        // object must be assigned before super.end runs, so that code sees the parsed value.
        this.object = parse(bufferedCharacters.toString());
        super.end(tag);
    }



    /**
     * parse
     * @param text the buffered element text
     * @return the parsed object
     */
    protected abstract ObjectType parse(String text);
}
