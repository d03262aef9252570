/*
 * An implementation supplies only these two methods; each event carries one integer argument
 * beside its type.
 */
package com.tf.thinkdroid.pdf.render;

/**
 * Receives the engine's events while a document is opened or rendered: pdfUpdate(type, arg) with
 * the event codes PageHandler handles, and pdfCancelled() polled by long loops.
 */
public interface PdfRenderListener {
	void pdfUpdate(int type, int arg);

	boolean pdfCancelled();
}
