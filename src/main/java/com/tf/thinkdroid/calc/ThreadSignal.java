/*
 * Lets one thread block until another signals it, using the Thread object as the monitor. wake
 * records the signal in a weakly keyed set before calling notify, so a wake that comes before
 * await is not lost. await consumes that signal. An interruption ends the wait and is only logged.
 */
package com.tf.thinkdroid.calc;

import com.tf.thinkdroid.calc.util.ErrorLogger;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class ThreadSignal {

	private static final Set<Thread> SIGNALLED =
			Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Thread, Boolean>()));

	public static void await(Thread owner) {
		synchronized (owner) {
			try {
				while (!SIGNALLED.remove(owner)) {
					owner.wait();
				}
			} catch (InterruptedException e) {
				ErrorLogger.logError(e.getMessage(), e);
			}
		}
	}

	public static void wake(Thread owner) {
		synchronized (owner) {
			try {
				SIGNALLED.add(owner);
				owner.notify();
			} catch (Exception e) {
				ErrorLogger.logError(e.getMessage(), e);
			}
		}
	}

}
