/*
 * Holds a command behaviour's used-properties flag set and its unsigned command type; the
 * constructor only passes the header on to BinaryAtom, and nothing here sets either field.
 */
package com.tf.show.filter.binary.record.anim;

import com.tf.show.filter.binary.im.BinaryAtom;
import com.tf.show.filter.binary.im.BinaryField;
import com.tf.show.filter.binary.im.BinaryRecordHeader;

/**
 * A command behaviour (TimeCommandBehaviorAtom).
 */
public class BRCommandBehaviorAttributes extends BinaryAtom {

	public BinaryField.FlagSet propertiesUsed;
	public BinaryField.UInt commandType;

	public BRCommandBehaviorAttributes(BinaryRecordHeader header) {
		super(header);
	}
}
