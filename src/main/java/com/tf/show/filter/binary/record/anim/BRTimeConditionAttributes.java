/*
 * Holds a condition record as public fields: three signed integers and a delay of type
 * BinaryField.Time. The constructor only passes the header to BinaryAtom.
 */
package com.tf.show.filter.binary.record.anim;

import com.tf.show.filter.binary.im.BinaryAtom;
import com.tf.show.filter.binary.im.BinaryField;
import com.tf.show.filter.binary.im.BinaryRecordHeader;

/**
 * A condition that starts or ends a time node (TimeConditionAtom).
 */
public class BRTimeConditionAttributes extends BinaryAtom {

	public BinaryField.SInt type;
	public BinaryField.SInt event;
	public BinaryField.SInt triggerNode;
	public BinaryField.Time delay;

	public BRTimeConditionAttributes(BinaryRecordHeader header) {
		super(header);
	}
}
