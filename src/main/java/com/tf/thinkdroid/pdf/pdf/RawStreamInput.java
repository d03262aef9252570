/*
 * Wraps a stream's source so that its stored bytes can be read back from the start, passing every
 * read, seek, rewind, close and dictionary lookup straight to that source.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * The bytes of a stream as the file holds them (an unfiltered stream held in memory, or the source
 * of a filter), from the start, with its dictionary: what a form's writer copies back into the file.
 */
public class RawStreamInput extends PdfInput {
	private final PdfInput source;

	public RawStreamInput(PdfInput stream) {
		this.source = stream;
		// Rewinding here makes the first read return the first stored byte, wherever the source
		// was left; the source is shared, so reads through this object move its position too.
		this.source.rewind();
	}

	@Override
	public PDFDict getDict() {
		return source.getDict();
	}

	@Override
	DictStream getDictStream() {
		return source.getDictStream();
	}

	@Override
	int readByte() {
		return source.readByte();
	}

	@Override
	int peekByte() {
		return source.peekByte();
	}

	@Override
	public void rewind() {
		source.rewind();
	}

	@Override
	public void close() {
		source.close();
	}

	@Override
	int getPosition() {
		return source.getPosition();
	}

	@Override
	void setPosition(int pos, int whence) {
		source.setPosition(pos, whence);
	}
}
