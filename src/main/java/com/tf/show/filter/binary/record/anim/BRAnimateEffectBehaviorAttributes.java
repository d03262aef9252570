/*
 * Holds an effect behaviour's flags and transition as signed integer fields; the constructor only
 * hands the header to BinaryAtom, and no code here sets them.
 */
package com.tf.show.filter.binary.record.anim;

import com.tf.show.filter.binary.im.BinaryAtom;
import com.tf.show.filter.binary.im.BinaryField;
import com.tf.show.filter.binary.im.BinaryRecordHeader;

/**
 * A filter effect behaviour (TimeEffectBehaviorAtom).
 */
public class BRAnimateEffectBehaviorAttributes extends BinaryAtom {

	public BinaryField.SInt flags;
	public BinaryField.SInt transition;

	public BRAnimateEffectBehaviorAttributes(BinaryRecordHeader header) {
		super(header);
	}
}
