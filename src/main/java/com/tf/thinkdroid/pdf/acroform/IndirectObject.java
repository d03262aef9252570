/*
 * Carries the object number and generation of the object being written, together with the
 * document's cross-reference table. String values inside that object are passed to the table's
 * encodeString for per-object encryption.
 */
package com.tf.thinkdroid.pdf.acroform;

import com.tf.thinkdroid.pdf.pdf.XRefTable;

import java.io.DataOutput;
import java.io.IOException;

/**
 * The indirect object a value is being written into: its number and generation, and the table
 * of the document, whose key encrypts the object's strings and streams when the document is
 * encrypted.
 */
public final class IndirectObject {
	public final XRefTable resolver;
	public final int objectNumber;
	public final int generation;

	public IndirectObject(XRefTable resolver, int objectNumber, int generation) {
		this.resolver = resolver;
		this.objectNumber = objectNumber;
		this.generation = generation;
	}

	/** Writes the text as a literal string, encrypted with this object's key when needed. */
	final void writeString(String text, DataOutput output) throws IOException {
		output.writeBytes("(");
		// Number and generation are passed because PDF's standard security handler derives each
		// object's key from them. The parentheses go around whatever bytes encodeString returns.
		output.write(resolver.encodeString(text, objectNumber, generation));
		output.writeBytes(")");
	}
}
