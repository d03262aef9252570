/*
 * Holds the two signed-integer fields of a set-behaviour record. The constructor only passes the
 * header to BinaryAtom, and nothing here assigns the fields.
 */
package com.tf.show.filter.binary.record.anim;

import com.tf.show.filter.binary.im.BinaryAtom;
import com.tf.show.filter.binary.im.BinaryField;
import com.tf.show.filter.binary.im.BinaryRecordHeader;

/**
 * A set behaviour (TimeSetBehaviorAtom).
 */
public class BRSetBehaviorAttributes extends BinaryAtom {

	public BinaryField.SInt propertiesUsed;
	public BinaryField.SInt valueType;

	public BRSetBehaviorAttributes(BinaryRecordHeader header) {
		super(header);
	}
}
