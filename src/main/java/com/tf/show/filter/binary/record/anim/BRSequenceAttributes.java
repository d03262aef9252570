/*
 * Holds a sequence record as public fields: a boolean concurrent flag and four signed integers.
 * The class never assigns them, and its constructor only hands the header to BinaryAtom.
 */
package com.tf.show.filter.binary.record.anim;

import com.tf.show.filter.binary.im.BinaryAtom;
import com.tf.show.filter.binary.im.BinaryField;
import com.tf.show.filter.binary.im.BinaryRecordHeader;

/**
 * A sequence's settings (TimeSequenceDataAtom).
 */
public class BRSequenceAttributes extends BinaryAtom {

	public BinaryField.Bool concurrent;
	public BinaryField.SInt nextAction;
	public BinaryField.SInt previousAction;
	public BinaryField.SInt concurrentFlags;
	public BinaryField.SInt propertiesUsed;

	public BRSequenceAttributes(BinaryRecordHeader header) {
		super(header);
	}
}
