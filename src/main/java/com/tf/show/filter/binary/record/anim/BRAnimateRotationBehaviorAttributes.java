/*
 * Holds a rotation behaviour's flag set, its by, from and to values as floats, and a signed
 * direction; the constructor only passes the header to BinaryAtom, and nothing here fills the
 * fields.
 */
package com.tf.show.filter.binary.record.anim;

import com.tf.show.filter.binary.im.BinaryAtom;
import com.tf.show.filter.binary.im.BinaryField;
import com.tf.show.filter.binary.im.BinaryRecordHeader;

/**
 * A rotation behaviour (TimeRotationBehaviorAtom).
 */
public class BRAnimateRotationBehaviorAttributes extends BinaryAtom {

	public BinaryField.FlagSet flags;
	public BinaryField.Float by;
	public BinaryField.Float from;
	public BinaryField.Float to;
	public BinaryField.SInt direction;

	public BRAnimateRotationBehaviorAttributes(BinaryRecordHeader header) {
		super(header);
	}
}
