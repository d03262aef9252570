/*
 * Receives one namespace's element starts, text and ends, in document order, from the reader of an
 * OOXML part.
 */
package com.tf.common.openxml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Takes the SAX events of one XML namespace of an OOXML part.
 */
public interface NsHandler {

    public void start(String uri, String localName, Attributes attributes) throws SAXException;

    public void end(String uri, String localName) throws SAXException;

    public void charactersForNsHandler(char[] chars, int start, int length) throws SAXException;
}
