/*
 * A callback receiving each DocumentChangeEvent through onDocumentChanged.
 */
package com.tf.thinkdroid.show.event;

/** Hears the changes of a presentation. */
public interface DocumentChangeListener {

	void onDocumentChanged(DocumentChangeEvent event);
}
