/*
 * Holds a motion behaviour's flags, its from, to and by positions as X and Y pairs, and its
 * origin, all as signed integers; the constructor only hands the header to BinaryAtom, and nothing
 * here sets them.
 */
package com.tf.show.filter.binary.record.anim;

import com.tf.show.filter.binary.im.BinaryAtom;
import com.tf.show.filter.binary.im.BinaryField;
import com.tf.show.filter.binary.im.BinaryRecordHeader;

/**
 * A motion behaviour (TimeMotionBehaviorAtom).
 */
public class BRAnimateMotionBehaviorAttributes extends BinaryAtom {

	public BinaryField.SInt flags;
	public BinaryField.SInt fromX;
	public BinaryField.SInt fromY;
	public BinaryField.SInt toX;
	public BinaryField.SInt toY;
	public BinaryField.SInt byX;
	public BinaryField.SInt byY;
	public BinaryField.SInt origin;

	public BRAnimateMotionBehaviorAttributes(BinaryRecordHeader header) {
		super(header);
	}
}
