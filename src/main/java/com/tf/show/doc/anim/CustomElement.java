/*
 * Pairs a timing node with one extra object of type T, kept in a public field that the getter and
 * setter also reach.
 */
package com.tf.show.doc.anim;

/**
 * A timing node that carries an object of its own besides its XML: a colour's MSOColor, a
 * sound target's sound.
 */
public class CustomElement<T> extends DocElement {
	private static final long serialVersionUID = 1L;

	public T custom;

	public CustomElement(String name) {
		super(name);
	}

	public void setCustomObject(T custom) {
		this.custom = custom;
	}

	public T getCustomObject() {
		return custom;
	}
}
