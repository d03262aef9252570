/*
 * Reads on from the source's current position without seeking and counts the bytes, so a bounded
 * window ends after length bytes and an unbounded one runs to the source's end. The window has no
 * start of its own, so rewind and setPosition throw InternalException, and close leaves the shared
 * source open.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * Reads on from the current place of another stream, up to length bytes when bounded (the
 * objects of an object stream, one after another).
 */
final class PdfSubStream extends PdfInput {
	private final PdfInput source;
	private final PDFDict dict;
	private final boolean bounded;
	private final int length;
	private int count;

	PdfSubStream(PdfInput source, PDFDict dict, Object unused, boolean bounded, int length) {
		this.source = source;
		this.dict = dict;
		this.bounded = bounded;
		this.length = length;
	}

	@Override
	public PDFDict getDict() {
		return dict;
	}

	@Override
	DictStream getDictStream() {
		return source.getDictStream();
	}

	@Override
	int readByte() {
		if (bounded && count >= length) {
			return -1;
		}
		int b = source.readByte();
		if (b != -1) {
			// Only real bytes are counted, so if the source ends first, the window ends there too.
			count++;
		}
		return b;
	}

	@Override
	int peekByte() {
		if (bounded && count >= length) {
			return -1;
		}
		// Peeking leaves count as it is, so it does not use up the window.
		return source.peekByte();
	}

	@Override
	public void rewind() {
		throw new InternalException("called rewind() on PdfSubStream");
	}

	@Override
	public void close() {
	}

	@Override
	int getPosition() {
		// The position is the source's own, counted from the source's origin, not from the start
		// of this window.
		return source.getPosition();
	}

	@Override
	void setPosition(int pos, int whence) {
		throw new InternalException("called setPosition() on PdfSubStream");
	}
}
