/*
 * Holds a PDF array's elements in order and reads them either raw or with indirect references
 * resolved through the table given at construction. Out-of-range indexes return null.
 */
package com.tf.thinkdroid.pdf.pdf;

import java.util.Enumeration;
import java.util.Vector;

public final class PDFArray
{
    public Vector<Object> items;
    private XRefTable resolver;

    public PDFArray(XRefTable obj)
    {
        this.resolver = obj;
        this.items = new Vector<Object>(4);
    }

    public final int size()
    {
        return this.items.size();
    }

    /**
     * Resolves one level only: an IndirectRef is replaced by getObject's result, and anything else
     * is returned as stored.
     */
    public final Object getResolved(int i)
    {
        if ((i >= 0) && (i < this.items.size()))
        {
            Object obj = this.items.elementAt(i);
            if ((obj instanceof IndirectRef)) {
                obj = this.resolver.getObject((IndirectRef)obj);
            }
            return obj;
        }
        return null;
    }

    public final void add(Object value){
        items.addElement(value);
    }
    public final Object getRaw(int i)
    {
        if ((i >= 0) && (i < this.items.size())) {
            return this.items.elementAt(i);
        }
        return null;
    }

    @Override
    public final String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append('[');
        Enumeration<Object> e = this.items.elements();
        boolean first = true;
        while (e.hasMoreElements())
        {
            String item = e.nextElement().toString();
            if (!first) {
                // No space goes before items starting with / or <, so the items /A, /B and 1 print
                // as [/A/B 1].
                if ((!item.startsWith("/")) && (!item.startsWith("<"))) {
                    buf.append(' ');
                }
            }
            buf.append(item);
            first = false;
        }
        return buf.append(']').toString();
    }
}
