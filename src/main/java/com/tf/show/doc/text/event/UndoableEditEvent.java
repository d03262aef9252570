/*
 * Carries one undoable edit from a text document to listeners, with the document as the event
 * source and the edit fixed when the event is built.
 */
package com.tf.show.doc.text.event;

import java.util.EventObject;

import javax.swing.undo.UndoableEdit;

/**
 * An edit of a text document that can be undone; the source is the document.
 */
public class UndoableEditEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final UndoableEdit edit;

	public UndoableEditEvent(Object source, UndoableEdit edit) {
		super(source);
		this.edit = edit;
	}

	public UndoableEdit getEdit() {
		return edit;
	}
}
