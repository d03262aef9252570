package com.tf.thinkdroid.pdf.export;

/**
 * Stand-in for the native PDF writer library (TfPdfWriter), which wrote PDF files on systems
 * older than Android's own PDF API (API 19). The native library is not part of this build, so it
 * is never loaded; the callers then use Android's PDF API. The members below are those that
 * TfPdfDocument calls on such older systems; without the library each one fails (1, or font
 * index -1) and draws or writes nothing.
 */
public final class TfPdfWriter {

	private TfPdfWriter() {
	}

	/** Whether the native library is loaded: never here. */
	public static boolean isLoadedPdfLib() {
		return false;
	}

	public static int initialize() {
		return 1;
	}

	public static int createPdfDocument(int scale, int pageWidth, int pageHeight) {
		return 1;
	}

	public static void setFileStoragePath(String path) {
	}

	public static int initFontManager() {
		return 1;
	}

	public static int setCanvas(android.graphics.Canvas canvas) {
		return 1;
	}

	public static int changeLayout(int pageWidth, int pageHeight) {
		return 1;
	}

	public static int pdfAppendPage() {
		return 1;
	}

	public static int saveAsPDF(String path) {
		return 1;
	}

	public static int getFontIndex(String fontName) {
		return -1;
	}

	public static int confirmVisibleChar(String text) {
		return -1;
	}

	public static void setFontByIndex(int index, android.graphics.Paint paint) {
	}
}
