/*
 * Callback interface notified through stateChanged when a style it watches changes.
 */
package com.tf.show.doc.text.event;

import java.util.EventListener;

/**
 * Told when a style it listens to changes.
 */
public interface ChangeListener extends EventListener {

	public void stateChanged(ChangeEvent e);
}
