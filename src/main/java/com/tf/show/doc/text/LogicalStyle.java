/*
 * Mutable attribute set that serves as a paragraph's resolve parent, with listener registration so
 * that documents can react when the style changes.
 */
package com.tf.show.doc.text;

import com.tf.show.doc.text.event.ChangeListener;

/**
 * A paragraph style that a paragraph takes as its resolve parent. Documents that use it listen
 * for its changes.
 */
public interface LogicalStyle extends MutableAttributeSet {

	public void addChangeListener(ChangeListener listener);

	public void removeChangeListener(ChangeListener listener);
}
