/*
 * Pairs stream bytes with their dictionary, which it stores and returns; subclasses supply
 * sub-streams, the start, the length and skipping.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * A stream that holds its own bytes (the file or a byte array) together with the stream
 * dictionary that describes them; filters read from one of these.
 */
abstract class DictStream extends PdfInput {
	protected PDFDict dict;

	DictStream(PDFDict dict) {
		this.dict = dict;
	}

	@Override
	public PDFDict getDict() {
		return dict;
	}

	@Override
	final DictStream getDictStream() {
		return this;
	}

	abstract PdfInput createSubStream(int start, boolean bounded, int length, PDFDict dict);

	abstract int getStart();

	@Override
	abstract int getLength();

	abstract void skip(int count);
}
