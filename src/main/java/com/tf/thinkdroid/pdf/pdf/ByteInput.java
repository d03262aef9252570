/*
 * Reads a window of a byte array, from start for length bytes. Positions are indexes into the
 * whole array, and sub-streams share the same array without copying it.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * A stream over bytes held in memory.
 */
public final class ByteInput extends DictStream {
	private final byte[] data;
	private int start;
	private int length;
	private int pos;

	ByteInput(byte[] data, int start, int length, PDFDict dict) {
		super(dict);
		this.data = data;
		this.start = start;
		this.length = length;
		this.pos = start;
	}

	@Override
	int readByte() {
		// Bytes come back unsigned, 0..255, and -1 marks the end of the window.
		return pos < start + length ? data[pos++] & 0xff : -1;
	}

	@Override
	int peekByte() {
		return pos < start + length ? data[pos] & 0xff : -1;
	}

	@Override
	public void rewind() {
		pos = start;
	}

	@Override
	public void close() {
	}

	@Override
	int getPosition() {
		return pos;
	}

	@Override
	void setPosition(int n, int whence) {
		// A negative whence counts n back from the window's end (start 0, length 100 and n 10 give
		// 90); the result is clamped into the window.
		if (whence < 0) {
			n = start + length - n;
		}
		pos = Math.max(start, Math.min(n, start + length));
	}

	@Override
	PdfInput createSubStream(int pos, boolean bounded, int len, PDFDict dict) {
		// pos is an array index, and a bounded length is cut at the window's end: pos 80 with len
		// 50, in a window ending at 100, gives 20 bytes.
		return new ByteInput(data, pos, bounded ? Math.min(len, start + length - pos) : start + length - pos, dict);
	}

	final byte[] readAll() {
		byte[] b = new byte[length];
		System.arraycopy(data, start, b, 0, length);
		return b;
	}

	@Override
	int getStart() {
		return start;
	}

	@Override
	int getLength() {
		return length;
	}

	@Override
	void skip(int count) {
		// Drops bytes from the front of the window for good; rewind afterwards returns to the new
		// start.
		start += count;
		length -= count;
		pos = start;
	}
}
