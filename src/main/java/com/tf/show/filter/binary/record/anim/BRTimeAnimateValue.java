/*
 * Holds one unsigned-integer time from its record. The constructor only hands the header to
 * BinaryAtom and sets no field.
 */
package com.tf.show.filter.binary.record.anim;

import com.tf.show.filter.binary.im.BinaryAtom;
import com.tf.show.filter.binary.im.BinaryField;
import com.tf.show.filter.binary.im.BinaryRecordHeader;

/**
 * A key value's time (TimeAnimationValueAtom).
 */
public class BRTimeAnimateValue extends BinaryAtom {

	public BinaryField.UInt time;

	public BRTimeAnimateValue(BinaryRecordHeader header) {
		super(header);
	}
}
