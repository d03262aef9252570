package com.tf.show.doc.text;

import java.util.Vector;

/**
 * Records the children added to and removed from one element. Instances are pooled by ObjectPool
 * and reinitialised through reset.
 */
final class ElementChange {
    /**
     * Element being changed.
     */
    Element2 element;
    /**
     * Index of the Element.
     */
    int index;
    /**
     * Children removed.
     */
    Vector<Element2> removed = new Vector<Element2>(1);
    /**
     * Children added.
     */
    Vector<Element2> added = new Vector<Element2>(1);

    /**
     * Set to true if the elements were inserted, rather than
     * modified.
     */
    boolean insert;

    ElementChange(Element2 element, int index,
                         boolean insert) {
        reset(element, index, insert);
    }
    
    /**
     * Both lists are emptied, so a recycled change carries no children from its earlier use.
     */
    public final void reset(Element2 element, int index,
            boolean insert)
    {
        this.element = element;
        this.index = index;
        this.insert = insert;
        added.clear();
        removed.clear();
    }

    /**
     * Return the change as a string
     */
    @Override
    public final String toString() {
    	// Shows only the child lists, not the element or index.
    	return "added: " + added + "\n" +	"removed: " +	removed + "\n";
    }
}
