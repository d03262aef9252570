/*
 * Lets busy paths, such as a fling's steps, send PropertyChangeEvents without allocating one per
 * step: the event keeps its own source, name and values, which set overwrites, and the getters
 * read these instead of the superclass's fields. The pool is one shared list guarded by its own
 * lock, so obtain and recycle may run on different threads. After recycle the event is emptied and
 * can be handed out again, so a listener must not keep it.
 */
package com.tf.thinkdroid.calcchart.util;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

/**
 * A property change event that can be refilled and reused. obtain takes one from a small pool,
 * recycle gives it back; create makes a fresh one that recycle may also pool.
 */
public final class CVMutableEvent extends PropertyChangeEvent {

	private static final long serialVersionUID = 1L;

	private static final int MAX_POOL_SIZE = 32;

	private static final ArrayList<CVMutableEvent> pool = new ArrayList<CVMutableEvent>();

	private String propertyName;
	private Object oldValue;
	private Object newValue;

	private CVMutableEvent(Object source, String propertyName, Object oldValue, Object newValue) {
		super(source, propertyName, oldValue, newValue);
		set(source, propertyName, oldValue, newValue);
	}

	public static CVMutableEvent create(Object source, String propertyName, Object oldValue, Object newValue) {
		return new CVMutableEvent(source, propertyName, oldValue, newValue);
	}

	public static CVMutableEvent obtain(Object source, String propertyName, Object oldValue, Object newValue) {
		CVMutableEvent event = null;
		synchronized (pool) {
			int size = pool.size();
			if (size > 0) {
				// Takes from the end, so removing does not shift the list.
				event = pool.remove(size - 1);
			}
		}
		if (event == null) {
			return new CVMutableEvent(source, propertyName, oldValue, newValue);
		}
		event.set(source, propertyName, oldValue, newValue);
		return event;
	}

	private void set(Object source, String propertyName, Object oldValue, Object newValue) {
		this.source = source;
		// names are compared by identity (==) by the listeners, so they are kept interned
		this.propertyName = propertyName == null ? null : propertyName.intern();
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public void recycle() {
		set(null, null, null, null);
		synchronized (pool) {
			// A second recycle of the same event would otherwise pool it twice and hand it to two
			// callers; past 32 events, extra ones are simply not pooled.
			if (pool.size() < MAX_POOL_SIZE && !pool.contains(this)) {
				pool.add(this);
			}
		}
	}

	@Override
	public Object getSource() {
		return source;
	}

	@Override
	public String getPropertyName() {
		return propertyName;
	}

	@Override
	public Object getOldValue() {
		return oldValue;
	}

	@Override
	public Object getNewValue() {
		return newValue;
	}
}
