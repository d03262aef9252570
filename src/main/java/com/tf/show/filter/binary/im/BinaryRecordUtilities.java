/*
 * Holds only FieldType, the kinds of value that record fields are decoded as.
 */
package com.tf.show.filter.binary.im;

/**
 * What the fields of the binary .ppt records are.
 */
public final class BinaryRecordUtilities {

	/**
	 * The type of a field, as FieldDecoder decodes it.
	 */
	public enum FieldType {
		BOOL, BYTE, SINT, UINT, LONG, FLOAT, STRING, TIME, POINT, COLOR, BYTEARRAY, FLAGSET
	}

	/**
	 * The constructor is private, so the class is never instantiated.
	 */
	private BinaryRecordUtilities() {
	}
}
