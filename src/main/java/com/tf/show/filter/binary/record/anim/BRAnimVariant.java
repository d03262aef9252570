/*
 * Holds a time variant's type byte and value bytes as BinaryField members, next to the header that
 * BinaryAtom keeps; nothing in this class reads or sets them.
 */
package com.tf.show.filter.binary.record.anim;

import com.tf.show.filter.binary.im.BinaryAtom;
import com.tf.show.filter.binary.im.BinaryField;
import com.tf.show.filter.binary.im.BinaryRecordHeader;

/**
 * A value (TimeVariantAtom): its type (0 boolean, 1 integer, 2 float, 3 string) and its bytes.
 */
public class BRAnimVariant extends BinaryAtom {

	public BinaryField.Byte type;
	public BinaryField.ByteArray value;

	public BRAnimVariant(BinaryRecordHeader header) {
		super(header);
	}
}
