/*
 * Groups four signed-integer fields of a behaviour's common record as public fields. The class
 * never assigns them itself, and its constructor only hands the record header to BinaryAtom.
 */
package com.tf.show.filter.binary.record.anim;

import com.tf.show.filter.binary.im.BinaryAtom;
import com.tf.show.filter.binary.im.BinaryField;
import com.tf.show.filter.binary.im.BinaryRecordHeader;

/**
 * What every behaviour has (TimeBehaviorAtom).
 */
public class BRCommonBehaviorDataAttributes extends BinaryAtom {

	public BinaryField.SInt additive;
	public BinaryField.SInt accumulate;
	public BinaryField.SInt transformType;
	public BinaryField.SInt propertiesUsed;

	public BRCommonBehaviorDataAttributes(BinaryRecordHeader header) {
		super(header);
	}
}
