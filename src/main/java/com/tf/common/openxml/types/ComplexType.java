/*
 * Reads attributes of OOXML elements, with and without a namespace.
 */
package com.tf.common.openxml.types;

import org.xml.sax.Attributes;

/**
 * Reading the attributes of an OOXML complex type.
 */
public class ComplexType {

    /**
     * @param namespace the attribute's namespace URI, or null for an unqualified attribute
     * @return whether the element has the attribute
     */
    public static boolean hasAttribute(String namespace, String name, Attributes attributes) {
        if (attributes == null) {
            return false;
        }
        if (namespace == null) {
            // Without a namespace both the qualified-name lookup and the empty-URI lookup are
            // tried, so "val" is found whether the parser reports it by qName or by local name.
            return attributes.getValue(name) != null || attributes.getValue("", name) != null;
        }
        return attributes.getValue(namespace, name) != null;
    }
}
