/*
 * Pairs a signed-integer name with a float value; both are public and are not assigned here. The
 * constructor only passes the record header to BinaryAtom.
 */
package com.tf.show.filter.binary.record.anim;

import com.tf.show.filter.binary.im.BinaryAtom;
import com.tf.show.filter.binary.im.BinaryField;
import com.tf.show.filter.binary.im.BinaryRecordHeader;

/**
 * A time node's attribute (a property of its TimePropertyList): its name and value.
 */
public class BRTimingAttributes extends BinaryAtom {

	public BinaryField.SInt name;
	public BinaryField.Float value;

	public BRTimingAttributes(BinaryRecordHeader header) {
		super(header);
	}
}
