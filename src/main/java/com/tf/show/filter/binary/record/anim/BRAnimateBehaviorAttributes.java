/*
 * Holds an animate behaviour's calculation mode, flags and value type as signed integer fields;
 * the constructor only passes the header on to BinaryAtom, and the class has no logic.
 */
package com.tf.show.filter.binary.record.anim;

import com.tf.show.filter.binary.im.BinaryAtom;
import com.tf.show.filter.binary.im.BinaryField;
import com.tf.show.filter.binary.im.BinaryRecordHeader;

/**
 * An animation behaviour (TimeAnimateBehaviorAtom).
 */
public class BRAnimateBehaviorAttributes extends BinaryAtom {

	public BinaryField.SInt calculationMode;
	public BinaryField.SInt flags;
	public BinaryField.SInt valueType;

	public BRAnimateBehaviorAttributes(BinaryRecordHeader header) {
		super(header);
	}
}
