package com.tf.thinkdroid.pdf.pdf;

/**
 * Marker for an erroneous value.
 */
final class ErrorMarker {
	
	/**
	 * A single shared instance, so callers can test for it with ==.
	 */
	static final ErrorMarker ERROR = new ErrorMarker();
	
	@Override
	public final String toString() {
		return "<error>";
	}
}
