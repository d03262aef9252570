/*
 * Collects the ManagerListener of each started document screen in one static list that lasts as
 * long as the process.
 */
package com.tf.common.manager;

import com.tf.thinkdroid.common.app.ManagerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners of the document screens that have started, kept for the process.
 */
public final class ManagerRegistry {
	private static final List<ManagerListener> listeners = new ArrayList<ManagerListener>();

	private ManagerRegistry() {
	}

	/**
	 * Synchronized so screens starting on different threads can add safely; the same listener
	 * added twice is kept twice.
	 */
	public static synchronized void register(ManagerListener listener) {
		listeners.add(listener);
	}
}
