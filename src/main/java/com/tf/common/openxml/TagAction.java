/*
 * Base class for the handler of one element kind; start and end do nothing until a subclass
 * overrides them.
 */
package com.tf.common.openxml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handles one kind of element of an OOXML part.
 */
public abstract class TagAction {

    /** the elements this one may stand in, as its schema places it; null for any */
    protected final String[] parents;

    protected TagAction() {
        this(null);
    }

    protected TagAction(String[] parents) {
        this.parents = parents;
    }

    /**
     * Called when the element opens; a subclass reads its attributes here.
     */
    public void start(String name, Attributes attributes) throws SAXException {
    }

    public void end(String name) {
    }
}
