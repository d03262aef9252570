/*
 * A leaf record: decoding subclasses add fields, and data holds any body that is left undecoded.
 */
package com.tf.show.filter.binary.im;

/**
 * A record of fields. An atom of a type that RecordReader decodes has its fields set; any other
 * keeps its body's bytes.
 */
public class BinaryAtom extends BinaryRecord {

	/** the body of an atom whose fields are not decoded */
	public byte[] data;

	public BinaryAtom(BinaryRecordHeader header) {
		super(header);
	}
}
