/*
 * Immutable values of one record header; the filter reads them to tell records apart, and
 * BinaryShowFilter.withHeader turns them back into bytes.
 */
package com.tf.show.filter.binary.im;

/**
 * The header of a record of a binary .ppt stream: its version (the low 4 bits of its first
 * word; 15 for a container), instance (the high 12 bits), type and body length.
 */
public final class BinaryRecordHeader {

	public final int version;
	public final int instance;
	public final int type;
	public final long length;

	public BinaryRecordHeader(int version, int instance, int type, long length) {
		this.version = version;
		this.instance = instance;
		this.type = type;
		this.length = length;
	}
}
