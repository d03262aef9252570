package com.tf.thinkdroid.calc;

import com.tf.thinkdroid.calc.util.ErrorLogger;

/**
 * await blocks until wake is called on the same Thread object. An interrupt ends the wait and is
 * only logged.
 */
public final class ThreadSignal {

	public static void await(Thread owner) {
		synchronized (owner) {
			try {
				owner.wait();
			} catch (InterruptedException e) {
				ErrorLogger.logError(e.getMessage(), e);
			}
		}
	}

	public static void wake(Thread activity) {
		synchronized (activity) {
			try {
				activity.notify();
			} catch (Exception e) {
				ErrorLogger.logError(e.getMessage(), e);
			}
		}
	}

}
