/*
 * Defines the byte-reading contract shared by the file, its sub-streams and filters. Subclasses
 * supply readByte, peekByte, positioning and rewind, and the public helpers here are built on
 * those. Filters link to their source through getBaseStream, and getBaseInput follows that chain
 * down to the encoded data.
 */
package com.tf.thinkdroid.pdf.pdf;

import java.io.IOException;

/**
 * A byte stream of the document: the file itself, a part of it, or a filter over another stream.
 * readByte and peekByte give -1 at the end.
 */
public abstract class PdfInput {

	public abstract PDFDict getDict();

	abstract DictStream getDictStream();

	abstract int readByte();

	abstract int peekByte();

	public abstract void rewind();

	public abstract void close();

	abstract int getPosition();

	abstract void setPosition(int pos, int whence);

	/** Back to the first byte, for a reader that may fail (font files, images). */
	public void reset() throws IOException {
		rewind();
	}

	/** Makes the stream ready to be read from its first byte (an image's decoder opens its source). */
	public void open() {
		rewind();
	}

	/** The next byte, -1 at the end. */
	public int read() {
		return readByte();
	}

	/** The encoded data under the filters (the stream itself when it has none). */
	public PdfInput getBaseInput() {
		PdfInput base = this;
		// Each step moves one filter down, until a stream reports that it has no source.
		while (base.getBaseStream() != null) {
			base = base.getBaseStream();
		}
		return base;
	}

	/** The stream that a filter reads (null for the file and its parts). */
	public PdfInput getBaseStream() {
		return null;
	}

	/** The number of bytes, where known; filters read their source to its end. */
	int getLength() {
		return Integer.MAX_VALUE;
	}

	/** The bytes before any predictor is undone (the same bytes for streams without one). */
	int readRaw() {
		return readByte();
	}

	public int read(byte[] buf, int off, int len) throws IOException {
		int n = 0;
		while (n < len) {
			int b = readByte();
			if (b == -1) {
				break;
			}
			buf[off + n++] = (byte) b;
		}
		// Reading stops at the end without an error. The result is -1 only when nothing was read
		// and a positive length was asked for, as InputStream does; a len of 0 returns 0.
		return n == 0 && len > 0 ? -1 : n;
	}
}
