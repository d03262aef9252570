/*
 * Base for one element's callbacks; every method does nothing, so a subclass overrides only the
 * events it needs.
 */
package com.tf.cvcalc.filter.xlsx.reader;

import org.xml.sax.Attributes;

/**
 * What an importer does with one kind of element: start gets its attributes, characters its text
 * (in chunks), end runs when it closes.
 */
abstract class TagAction {

	public void start(String name, Attributes attributes) {
	}

	public void characters(char[] ch, int start, int length) {
	}

	public void end(String name) {
	}
}
