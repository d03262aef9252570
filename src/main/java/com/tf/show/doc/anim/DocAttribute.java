/*
 * Holds one name and value pair for DocElement. The name is fixed at construction, while the value
 * can be replaced in place, which setAttributeValue does when the name already exists.
 */
package com.tf.show.doc.anim;

import java.io.Serializable;

/**
 * An attribute of a timing node: its name and its value, typed as the node reads it.
 */
public class DocAttribute implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private Object value;

	public DocAttribute(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
