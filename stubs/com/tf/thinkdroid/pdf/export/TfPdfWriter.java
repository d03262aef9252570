package com.tf.thinkdroid.pdf.export;

/**
 * Stand-in for the native PDF writer library (TfPdfWriter), which wrote PDF files on systems
 * older than Android's own PDF API (API 19). The native library is not part of this build, so it
 * is never loaded; the callers then use Android's PDF API.
 */
public final class TfPdfWriter {

	private TfPdfWriter() {
	}

	/** Whether the native library is loaded: never here. */
	public static boolean isLoadedPdfLib() {
		return false;
	}
}
