/*
 * The base of atoms and containers; it carries only the header set at construction.
 */
package com.tf.show.filter.binary.im;

/**
 * A record of a binary .ppt stream: a container of records, or an atom of fields.
 */
public abstract class BinaryRecord {

	public final BinaryRecordHeader header;

	protected BinaryRecord(BinaryRecordHeader header) {
		this.header = header;
	}
}
