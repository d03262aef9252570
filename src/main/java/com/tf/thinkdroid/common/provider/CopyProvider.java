/*
 * Constant holder for reading copies from the clipboard provider; it has no instances.
 */
package com.tf.thinkdroid.common.provider;

/**
 * The clipboard's copies that the viewers put on a content URI (type
 * "vnd.seltatec.cursor.item/vnd.tf.thinkdroid.copy"): the columns a reader asks for.
 */
public final class CopyProvider {

	/** The copy's kind ("text", "image", ...) and its data. */
	public static final String[] READ_COPY_PROJECTION = { "mime_type", "_data" };

	private CopyProvider() {
	}
}
