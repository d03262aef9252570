/*
 * Holds a colour behaviour's flag set and its by, from and to colours as BinaryField members; this
 * class only passes the header to BinaryAtom and never fills the fields.
 */
package com.tf.show.filter.binary.record.anim;

import com.tf.show.filter.binary.im.BinaryAtom;
import com.tf.show.filter.binary.im.BinaryField;
import com.tf.show.filter.binary.im.BinaryRecordHeader;

/**
 * A colour behaviour (TimeColorBehaviorAtom).
 */
public class BRAnimateColorBehaviorAttributes extends BinaryAtom {

	public BinaryField.FlagSet flags;
	public BinaryField.Color by;
	public BinaryField.Color from;
	public BinaryField.Color to;

	public BRAnimateColorBehaviorAttributes(BinaryRecordHeader header) {
		super(header);
	}
}
