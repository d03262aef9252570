/*
 * Turns the atom's data into one attribute set per level for a MasterTextStyles. Each level is
 * parsed with StyleTextPropAtom's readParagraph and then readCharacter on one shared cursor, so
 * both exceptions go into the same SimpleAttributeSet.
 */
package com.tf.show.filter.binary.record;

import com.tf.show.doc.MasterTextStyles;
import com.tf.show.doc.text.SimpleAttributeSet;
import com.tf.show.filter.binary.im.BinaryAtom;
import com.tf.show.filter.binary.im.BinaryRecordHeader;

/**
 * A master's text styles of one text type, its instance (TxMasterStyleAtom): a count of levels,
 * each a TextPFException and a TextCFException, preceded by its level from the centred types
 * (5) on.
 */
public class TxMasterStyleAtom extends BinaryAtom {

	public TxMasterStyleAtom(BinaryRecordHeader header) {
		super(header);
	}

	/**
	 * Adds the levels to the styles of a master (or the document) under a text type.
	 */
	public void apply(MasterTextStyles target, int type) {
		if (data == null) {
			return;
		}
		// The level count is at byte 0, and the levels start at byte 2.
		int levels = StyleTextPropAtom.readShort(data, 0);
		int[] at = { 2 };
		// Stops once fewer than 4 bytes remain for a mask, even if the count asks for more levels.
		for (int i = 0; i < levels && at[0] + 4 <= data.length; i++) {
			int level = i;
			// From instance 5 on, each level starts with its own 2-byte level number; below that,
			// the loop index is the level.
			if (header.instance >= 5) {
				level = StyleTextPropAtom.readShort(data, at[0]);
				at[0] += 2;
			}
			SimpleAttributeSet style = new SimpleAttributeSet();
			StyleTextPropAtom.readParagraph(data, at, style);
			StyleTextPropAtom.readCharacter(data, at, style);
			target.addMasterTextStyle(type, level, null).addAttributes(style);
		}
	}
}
