/*
 * An immutable record of a move between two values of type T, with its source and two slide-change
 * flags.
 */
package com.tf.thinkdroid.show.event;

/**
 * A change of a state, from {@link #oldState} to {@link #newState}. The show viewer's document
 * states are 1 loading started, 2 slide size known, 3 document ready, 4 action bar ready, 5 fully
 * loaded, -1 load failed, -2 load cancelled, 10 print; its slide changes carry the old and new
 * slide positions, whether the change is shown with a transition and whether it goes forward.
 */
public class StateChangeEvent<T> {

	public final Object source;
	public final T oldState;
	public final T newState;
	public final boolean transition;
	/**
	 * Per the class comment, true means the slide change goes forward.
	 */
	public final boolean horizontalDirection;

	/**
	 * Sets both flags to false, which suits plain changes such as the document's load states.
	 */
	public StateChangeEvent(Object source, T oldState, T newState) {
		this(source, oldState, newState, false, false);
	}

	public StateChangeEvent(Object source, T oldState, T newState, boolean transition, boolean horizontalDirection) {
		this.source = source;
		this.oldState = oldState;
		this.newState = newState;
		this.transition = transition;
		this.horizontalDirection = horizontalDirection;
	}
}
