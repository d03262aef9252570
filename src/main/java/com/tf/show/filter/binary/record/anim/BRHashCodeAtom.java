/*
 * Holds one signed-integer value read from its record. The constructor only passes the header to
 * BinaryAtom and sets nothing.
 */
package com.tf.show.filter.binary.record.anim;

import com.tf.show.filter.binary.im.BinaryAtom;
import com.tf.show.filter.binary.im.BinaryField;
import com.tf.show.filter.binary.im.BinaryRecordHeader;

/**
 * The hash of a slide's animations (HashCodeAtom).
 */
public class BRHashCodeAtom extends BinaryAtom {

	public BinaryField.SInt value;

	public BRHashCodeAtom(BinaryRecordHeader header) {
		super(header);
	}
}
