/*
 * Gives objects outside the slides a shallow clone. super.clone returns the runtime class, so
 * subclasses can cast the result to their own type.
 */
package com.tf.show.doc.external;

import java.io.Serializable;

/**
 * Something outside the slides that the document points at: a hyperlink, a sound, a movie.
 */
public class ExternalObject implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	@Override
	public ExternalObject clone() {
		try {
			return (ExternalObject) super.clone();
		} catch (CloneNotSupportedException e) {
			// Not reached, since the class is Cloneable.
			throw new InternalError(e.toString());
		}
	}
}
