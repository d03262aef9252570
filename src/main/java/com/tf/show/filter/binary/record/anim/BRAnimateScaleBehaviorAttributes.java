/*
 * Holds a scale behaviour's flag set, its by, from and to points, and a zoom-contents integer; the
 * constructor only passes the header on to BinaryAtom, and nothing here fills the fields.
 */
package com.tf.show.filter.binary.record.anim;

import com.tf.show.filter.binary.im.BinaryAtom;
import com.tf.show.filter.binary.im.BinaryField;
import com.tf.show.filter.binary.im.BinaryRecordHeader;

/**
 * A scale behaviour (TimeScaleBehaviorAtom).
 */
public class BRAnimateScaleBehaviorAttributes extends BinaryAtom {

	public BinaryField.FlagSet flags;
	public BinaryField.Point by;
	public BinaryField.Point from;
	public BinaryField.Point to;
	public BinaryField.SInt zoomContents;

	public BRAnimateScaleBehaviorAttributes(BinaryRecordHeader header) {
		super(header);
	}
}
