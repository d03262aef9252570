package com.tf.show.doc.external;

/**
 * A hyperlink: an address outside, or a slide of the document.
 */
public class ExternalHyperlinkObject extends ExternalObject {
	private static final long serialVersionUID = 1L;

	/** the address (URL or file) */
	public String target;

	/** a place inside the document, such as a slide */
	public String location;

	public ExternalHyperlinkObject(String target, String location) {
		this.target = target;
		this.location = location;
	}

	@Override
	public ExternalHyperlinkObject clone() {
		return (ExternalHyperlinkObject) super.clone();
	}
}
