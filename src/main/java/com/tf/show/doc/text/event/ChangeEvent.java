/*
 * Event object for a style change, whose source is the style that changed.
 */
package com.tf.show.doc.text.event;

import java.util.EventObject;

/**
 * A style changed; the source is the style.
 */
public class ChangeEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public ChangeEvent(Object source) {
		super(source);
	}
}
