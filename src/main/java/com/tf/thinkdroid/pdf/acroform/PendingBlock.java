/*
 * Holds, for each annotation, parallel arrays of references and serialized bytes for extra objects
 * to write on save. Every block registers itself in a static list until flushAll, and the dirty
 * flag starts true so a new block is written on the first save.
 */
package com.tf.thinkdroid.pdf.acroform;

import com.tf.thinkdroid.pdf.pdf.IndirectRef;

/**
 * Objects that an annotation writes besides itself and its appearance, each with its reference;
 * a block is written again on a save only while it is dirty.
 */
public final class PendingBlock {
	private final IndirectRef[] refs;
	private final byte[][] bytes;
	private boolean dirty = true;

	/** The blocks made since the last document was saved and closed. */
	private static final java.util.ArrayList<PendingBlock> blocks = new java.util.ArrayList<PendingBlock>();

	/**
	 * refs and bytes are read by the same index, so they must be the same length; getCount uses
	 * refs alone.
	 */
	PendingBlock(IndirectRef[] refs, byte[][] bytes) {
		this.refs = refs;
		this.bytes = bytes;
		blocks.add(this);
	}

	/** Forgets every block, once their document is saved and closed. */
	public static void flushAll() {
		blocks.clear();
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public int getCount() {
		return refs.length;
	}

	public IndirectRef refAt(int i) {
		return refs[i];
	}

	public byte[] bytesAt(int i) {
		return bytes[i];
	}
}
