package com.tf.thinkdroid.show.event;

/**
 * A change of a loading or viewing state, from {@link #oldState} to {@link #newState}. The show
 * viewer's document states are 1 loading started, 2 slide size known, 3 document ready, 4 action
 * bar ready, 5 fully loaded, -1 load failed, -2 load cancelled, 10 print.
 */
public class StateChangeEvent<T> {

	public final Object source;
	public final T oldState;
	public final T newState;

	public StateChangeEvent(Object source, T oldState, T newState) {
		this.source = source;
		this.oldState = oldState;
		this.newState = newState;
	}
}
