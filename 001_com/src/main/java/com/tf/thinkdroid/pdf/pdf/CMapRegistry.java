package com.tf.thinkdroid.pdf.pdf;

/**
 * The engine-wide registry of character maps; while an open document's loading is cancelled it
 * says so, and the log falls silent.
 */
public final class CMapRegistry {
	public static CMapRegistry instance;
	volatile boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}
}
