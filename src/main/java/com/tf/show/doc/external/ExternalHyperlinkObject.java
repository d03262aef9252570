/*
 * Holds a hyperlink's address text and parses it into a URI on demand; each call builds a new URI.
 */
package com.tf.show.doc.external;

import java.net.URI;

/**
 * A hyperlink: an address outside, or a slide of the document.
 */
public class ExternalHyperlinkObject extends ExternalObject {
	private static final long serialVersionUID = 1L;

	/** the address (URL or file); null for a link that only names an action */
	private final String target;

	public ExternalHyperlinkObject(String target) {
		this.target = target;
	}

	/**
	 * @return the address as a URI; null when there is none or it is no URI
	 */
	public URI getUri() {
		if (target == null) {
			return null;
		}
		try {
			// Text that breaks URI syntax, such as an address with a space in it, gives null
			// instead of an exception.
			return new URI(target);
		} catch (java.net.URISyntaxException e) {
			return null;
		}
	}

	@Override
	public ExternalHyperlinkObject clone() {
		// The shallow copy shares the address string, which cannot change.
		return (ExternalHyperlinkObject) super.clone();
	}
}
