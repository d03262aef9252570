/*
 * An immutable value: all four fields are final and set once in the constructor, and it is
 * Serializable with a fixed version id.
 */
package com.tf.show.doc;

import java.io.Serializable;

/**
 * An author of comments of a presentation: the name, the initials, and the colour (style) the
 * author's comments take.
 */
public final class CommentAuthor implements Serializable {
	private static final long serialVersionUID = 1L;

	public final int id;
	public final String name;
	public final String initials;
	public final int styleIndex;

	public CommentAuthor(int id, String name, String initials, int styleIndex) {
		this.id = id;
		this.name = name;
		this.initials = initials;
		this.styleIndex = styleIndex;
	}
}
