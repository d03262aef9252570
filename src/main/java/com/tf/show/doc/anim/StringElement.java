/*
 * Adds a text content field to a timing node, kept apart from its attributes and children; it is
 * null until set.
 */
package com.tf.show.doc.anim;

/**
 * A timing node that holds text, as an attribute name (attrName) does.
 */
public class StringElement extends DocElement {
	private static final long serialVersionUID = 1L;

	private String textContent;

	public StringElement(String name) {
		super(name);
	}

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}
}
