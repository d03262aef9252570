/*
 * Holds an iteration record as public fields: a float interval and four signed integers. Nothing
 * here assigns them, and the constructor only passes the record header to BinaryAtom.
 */
package com.tf.show.filter.binary.record.anim;

import com.tf.show.filter.binary.im.BinaryAtom;
import com.tf.show.filter.binary.im.BinaryField;
import com.tf.show.filter.binary.im.BinaryRecordHeader;

/**
 * How a time node iterates over text (TimeIterateDataAtom).
 */
public class BRIterateData extends BinaryAtom {

	public BinaryField.Float interval;
	public BinaryField.SInt type;
	public BinaryField.SInt intervalType;
	public BinaryField.SInt direction;
	public BinaryField.SInt propertiesUsed;

	public BRIterateData(BinaryRecordHeader header) {
		super(header);
	}
}
