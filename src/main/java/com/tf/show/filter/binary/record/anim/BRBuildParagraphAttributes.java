/*
 * Holds a paragraph build's type, its unsigned build level, four single-byte switches (automatic,
 * reverse, animate background, user-set background) and a signed delay; the constructor only
 * passes the header to BinaryAtom.
 */
package com.tf.show.filter.binary.record.anim;

import com.tf.show.filter.binary.im.BinaryAtom;
import com.tf.show.filter.binary.im.BinaryField;
import com.tf.show.filter.binary.im.BinaryRecordHeader;

/**
 * How a text shape's paragraphs are built (ParaBuildAtom).
 */
public class BRBuildParagraphAttributes extends BinaryAtom {

	public BinaryField.SInt buildType;
	public BinaryField.UInt buildLevel;
	public BinaryField.Byte automatic;
	public BinaryField.Byte reverse;
	public BinaryField.Byte animateBackground;
	public BinaryField.Byte userSetBackground;
	public BinaryField.SInt delay;

	public BRBuildParagraphAttributes(BinaryRecordHeader header) {
		super(header);
	}
}
