/*
 * Holds a build's type, group id, target shape id and flags as signed integers; the constructor
 * only passes the header on to BinaryAtom, and the class has no logic of its own.
 */
package com.tf.show.filter.binary.record.anim;

import com.tf.show.filter.binary.im.BinaryAtom;
import com.tf.show.filter.binary.im.BinaryField;
import com.tf.show.filter.binary.im.BinaryRecordHeader;

/**
 * What a build builds (BuildAtom): its type, group and target shape, and its flags.
 */
public class BRBuildAttributes extends BinaryAtom {

	public BinaryField.SInt buildType;
	public BinaryField.SInt groupID;
	public BinaryField.SInt tgtID;
	public BinaryField.SInt buildFlags;

	public BRBuildAttributes(BinaryRecordHeader header) {
		super(header);
	}
}
