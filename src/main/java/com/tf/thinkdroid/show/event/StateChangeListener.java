/*
 * A single-method callback receiving each typed StateChangeEvent.
 */
package com.tf.thinkdroid.show.event;

/** Hears the state changes of a show document's load. */
public interface StateChangeListener<T> {

	void onStateChanged(StateChangeEvent<T> event);
}
