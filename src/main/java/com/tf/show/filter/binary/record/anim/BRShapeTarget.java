/*
 * Holds a shape-target record as public fields. Only shapeID is unsigned; the rest are signed, and
 * data0 and data1 are left uninterpreted here. The constructor only passes the header to
 * BinaryAtom.
 */
package com.tf.show.filter.binary.record.anim;

import com.tf.show.filter.binary.im.BinaryAtom;
import com.tf.show.filter.binary.im.BinaryField;
import com.tf.show.filter.binary.im.BinaryRecordHeader;

/**
 * The shape that a time node targets (VisualShapeAtom): its type, reference type, shape id and the data of its text range.
 */
public class BRShapeTarget extends BinaryAtom {

	public BinaryField.SInt type;
	public BinaryField.SInt refType;
	public BinaryField.UInt shapeID;
	public BinaryField.SInt data0;
	public BinaryField.SInt data1;

	public BRShapeTarget(BinaryRecordHeader header) {
		super(header);
	}
}
