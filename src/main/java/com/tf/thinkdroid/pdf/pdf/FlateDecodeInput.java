/*
 * Hands the stream's source, not its inflated data, to RawStreamInput, so reads return the bytes
 * exactly as they sit in the file.
 */
package com.tf.thinkdroid.pdf.pdf;

/**
 * The still-encoded bytes of a FlateDecode stream (its source, decrypted but not inflated), from the start, with the stream's dictionary: what a form's writer copies back into the file with the same /Filter and /Length.
 */
public final class FlateDecodeInput extends RawStreamInput {

	public FlateDecodeInput(FlateDecodeStream stream) {
		super(stream.getSource());
	}
}
