package com.tf.thinkdroid.pdf.pdf;

/**
 * The still-encoded bytes of a FlateDecode stream (its source, decrypted but not inflated), from the start, with the stream's dictionary: what a form's writer copies back into the file with the same /Filter and /Length.
 */
public final class FlateDecodeInput extends PdfInput {
	private final PdfInput source;

	public FlateDecodeInput(FlateDecodeStream stream) {
		this.source = stream.getSource();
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
