/*
 * Static helpers that write to TFLog's CALC category, errors at error level and the rest at warn
 * level.
 */
package com.tf.thinkdroid.calc.util;

import com.tf.base.TFLog;

/**
 * Logs the viewer's errors to the Calc log category.
 */
public final class ErrorLogger {

	private ErrorLogger() {
	}

	public static void logError(String message, Throwable t) {
		TFLog.error(TFLog.Category.CALC, message, t);
	}

	public static void log(String message, Throwable t) {
		TFLog.warn(TFLog.Category.CALC, message, t);
	}
}
