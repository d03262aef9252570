/*
 * Receives document events by kind: insertions, removals, and attribute or other changes each go
 * to their own method.
 */
package com.tf.show.doc.text.event;

import java.util.EventListener;

/**
 * Told when a text document's text or attributes change.
 */
public interface DocumentListener extends EventListener {

	public void insertUpdate(DocumentEvent e);

	public void removeUpdate(DocumentEvent e);

	public void changedUpdate(DocumentEvent e);
}
