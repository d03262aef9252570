/*
 * Keeps the state every element handler shares: the import context, the text gathered between
 * start and end, the parent to notify at end and the child currently being read.
 */
package com.tf.drawing.openxml.drawingml.im;

import org.xml.sax.Attributes;

/**
 * Handles one XML element of a DrawingML part and hands out the handlers of its child elements.
 * The SAX side calls {@link #getHandler} for each child, then start, characters and end on the
 * handler it got; a child reports its end to its parent through {@link #notifyElementEnd}.
 */
public class TagHandler {

    private final DrawingMLImportContext context;

    protected TagHandler parent;
    /** the handler of the child element being read, or null */
    protected TagHandler child;
    /**
     * Cleared in start and appended in characters, so it holds the element's whole text even when
     * SAX delivers it in several pieces.
     */
    protected final StringBuilder bufferedCharacters = new StringBuilder();

    public TagHandler(DrawingMLImportContext context) {
        this.context = context;
    }

    public DrawingMLImportContext getContext() {
        return context;
    }

    public void setParent(TagHandler parent) {
        this.parent = parent;
    }

    /**
     * @return what the element was read into; null for none
     */
    public Object getObject() {
        return null;
    }

    public void start(String tag, Attributes attributes) {
        bufferedCharacters.setLength(0);
    }

    public void characters(char[] chars, int start, int length) {
        bufferedCharacters.append(chars, start, length);
    }

    /**
     * Reaches the parent only when setParent was called first; a handler created without it ends
     * without telling anyone.
     */
    public void end(String tag) {
        if (parent != null) {
            parent.notifyElementEnd(tag, this);
        }
    }

    /**
     * @return the handler of a child element, or null when the element is not read
     */
    public final TagHandler getHandler(String tag) {
        // Records the new handler as the current child before returning it, so that handler's
        // later notifyElementEnd can clear it; a null result also drops any earlier child.
        child = getNewHandler(tag);
        return child;
    }

    /**
     * @return a new handler for a child element, with this handler as its parent; null when the
     *         element is not read
     */
    public TagHandler getNewHandler(String tag) {
        return null;
    }

    /**
     * Called by a child handler when its element ends.
     */
    public void notifyElementEnd(String tag, TagHandler childHandler) {
        // Compares by identity, so an end reported by a handler other than the current child
        // leaves child untouched.
        if (child == childHandler) {
            child = null;
        }
    }
}
