/*
 * Holds the document, the error and the error code in public final fields set only by the
 * constructor; the import's source becomes the EventObject source.
 */
package com.tf.show.filter.event;

import com.tf.show.doc.ShowDoc;

import java.util.EventObject;

/**
 * The end of a presentation's import: the document, or the error that stopped it.
 */
public class FilterEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public final ShowDoc document;

	public final Throwable error;

	public final int errorCode;

	public FilterEvent(Object source, ShowDoc document, Throwable error, int errorCode) {
		super(source);
		this.document = document;
		this.error = error;
		this.errorCode = errorCode;
	}
}
