/*
 * Carries a time node's common record as public fields: seven signed integers and a duration of
 * type BinaryField.Time. The class never assigns them, and its constructor only passes the header
 * to BinaryAtom.
 */
package com.tf.show.filter.binary.record.anim;

import com.tf.show.filter.binary.im.BinaryAtom;
import com.tf.show.filter.binary.im.BinaryField;
import com.tf.show.filter.binary.im.BinaryRecordHeader;

/**
 * What every time node has (TimeNodeAtom): its restart, type, fill and duration.
 */
public class BRCommonTimeNodeData extends BinaryAtom {

	public BinaryField.SInt masterID;
	public BinaryField.SInt restartType;
	public BinaryField.SInt nodeType;
	public BinaryField.SInt fillType;
	public BinaryField.SInt syncBehavior;
	public BinaryField.SInt fSyncMaster;
	public BinaryField.Time duration;
	public BinaryField.SInt propertiesSet;

	public BRCommonTimeNodeData(BinaryRecordHeader header) {
		super(header);
	}
}
