/*
 * Checked exception thrown by text document operations when an offset or range lies outside the
 * text.
 */
package com.tf.show.doc.text;

/**
 * An offset outside a text document.
 */
public class BadLocationException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int offset;

	public BadLocationException(String message, int offset) {
		super(message);
		this.offset = offset;
	}

}
