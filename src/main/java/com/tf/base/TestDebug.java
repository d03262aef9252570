package com.tf.base;

import java.io.PrintStream;

/**
 * Debugging message printer.
 */
public final class TestDebug {

	/** PrintStream for error output. */
	public final static PrintStream stderr = System.err;
	
	/**
	 * Whether to debug.
	 */
	private static boolean testDebug = Boolean.getBoolean("tfo.testdebug");

	/** 
	 * Get debug mode.
	 * @return debug mode
	 */
	public final static boolean isTestDebug() {
		return testDebug;
	}
	
	/** 
	 * Set debug.
	 * @param enable debug flag
	 */
	public final static void setTestDebug(boolean enable) {
		// This overrides the value read from the "tfo.testdebug" system property at class load.
		// Boolean.getBoolean is true only for "true", ignoring case.
		testDebug = enable;
	}
	
	/** true if verbose information needs to be displayed. */
	public static boolean verbose;
		
}
