/*
 * Error thrown when a document's element tree reaches an inconsistent state.
 */
package com.tf.show.doc.text;

/**
 * The element tree of a text document is in a state it should never reach.
 */
public class StateInvariantError extends Error {
	private static final long serialVersionUID = 1L;

	public StateInvariantError(String message) {
		super(message);
	}
}
