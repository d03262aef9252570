/*
 * Holds one signed-integer slide reference from its record. The constructor only passes the header
 * to BinaryAtom and assigns nothing.
 */
package com.tf.show.filter.binary.record.anim;

import com.tf.show.filter.binary.im.BinaryAtom;
import com.tf.show.filter.binary.im.BinaryField;
import com.tf.show.filter.binary.im.BinaryRecordHeader;

/**
 * The slide that a time node targets (VisualPageAtom).
 */
public class BRSlideTarget extends BinaryAtom {

	public BinaryField.SInt slideRef;

	public BRSlideTarget(BinaryRecordHeader header) {
		super(header);
	}
}
