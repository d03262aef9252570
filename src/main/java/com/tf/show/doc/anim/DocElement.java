/*
 * Keeps a generic tree node: an ordered attribute list and an ordered child list, both searched
 * linearly by name, with the first match winning. Typed subclasses override parseAttribute so that
 * setAttributeText turns XML text into enums or numbers, and they cast the children they find by
 * name. setAttributeValue keeps one entry per name and treats null as removal. appendChildNode
 * allows repeated names, while setChildNode replaces the first child of a name.
 */
package com.tf.show.doc.anim;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of a slide's timing tree (p:timing) as its XML has it: a name, attributes and child
 * nodes in order. The typed nodes read their attributes and children by name; the .pptx reader
 * and the .ppt animation records fill them alike.
 */
public class DocElement implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final List<DocAttribute> attributes = new ArrayList<DocAttribute>();
	private final List<DocElement> children = new ArrayList<DocElement>();

	public DocElement(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the live list. Entries added here bypass the one-per-name rule of setAttributeValue,
	 * and getAttributeValue then sees only the first of a name.
	 */
	public List<DocAttribute> getAttributes() {
		return attributes;
	}

	/**
	 * @return the value of an attribute; null when it is not set
	 */
	public Object getAttributeValue(String attributeName) {
		for (DocAttribute attribute : attributes) {
			if (attribute.getName().equals(attributeName)) {
				return attribute.getValue();
			}
		}
		return null;
	}

	/**
	 * Sets an attribute; a null value removes it.
	 */
	public void setAttributeValue(String attributeName, Object value) {
		for (int i = 0; i < attributes.size(); i++) {
			if (attributes.get(i).getName().equals(attributeName)) {
				// Removing shifts the later attributes down, which does not matter because the
				// method returns at once.
				if (value == null) {
					attributes.remove(i);
				} else {
					attributes.get(i).setValue(value);
				}
				return;
			}
		}
		if (value != null) {
			attributes.add(new DocAttribute(attributeName, value));
		}
	}

	/**
	 * Sets an attribute from its text in the XML, as the value type that the node reads it as.
	 */
	public void setAttributeText(String attributeName, String text) {
		// For example, a subclass that maps unknown text to null makes this call remove any value
		// already stored under that name.
		setAttributeValue(attributeName, parseAttribute(attributeName, text));
	}

	/**
	 * @return the value of an attribute's text; a typed node gives its attributes' types
	 */
	protected Object parseAttribute(String attributeName, String text) {
		return text;
	}

	public void appendChildNode(DocElement child) {
		children.add(child);
	}

	/**
	 * Puts a child in the place of the first child of its name, else after the others.
	 */
	protected void setChildNode(DocElement child) {
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i).getName().equals(child.getName())) {
				children.set(i, child);
				return;
			}
		}
		children.add(child);
	}

	/**
	 * @return the child at an index; null when there is none
	 */
	public DocElement getChildNode(int index) {
		// A negative or too-large index gives null instead of throwing.
		return index >= 0 && index < children.size() ? children.get(index) : null;
	}

	/**
	 * @return the first child of a name; null when there is none
	 */
	public DocElement getChildNode(String childName) {
		for (DocElement child : children) {
			if (child.getName().equals(childName)) {
				return child;
			}
		}
		return null;
	}

	public List<DocElement> getChildNodes() {
		return children;
	}

	/**
	 * Returns a fresh list, so changing it leaves the node's children unchanged.
	 */
	public List<DocElement> getChildNodes(String childName) {
		List<DocElement> list = new ArrayList<DocElement>();
		for (DocElement child : children) {
			if (child.getName().equals(childName)) {
				list.add(child);
			}
		}
		return list;
	}

	static Long toLong(String text) {
		// Surrounding spaces are trimmed; text that is not a number throws NumberFormatException.
		return text == null ? null : Long.valueOf(text.trim());
	}

	static Integer toInteger(String text) {
		return text == null ? null : Integer.valueOf(text.trim());
	}

	static Boolean toBoolean(String text) {
		// Only the exact texts 1 and true give true; for example 0, TRUE and yes all give false.
		return text == null ? null : Boolean.valueOf("1".equals(text) || "true".equals(text));
	}
}
