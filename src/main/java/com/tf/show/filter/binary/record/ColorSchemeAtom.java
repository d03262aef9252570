/*
 * Reads a scheme colour out of the atom's raw bytes, four bytes per index, and keeps no other
 * state.
 */
package com.tf.show.filter.binary.record;

import com.tf.show.filter.binary.im.BinaryAtom;
import com.tf.show.filter.binary.im.BinaryRecordHeader;

import java.awt.Color;

/**
 * A slide's colour scheme (ColorSchemeAtom): its eight colours (background, text, shadow, title
 * text, fill, accent, accent and hyperlink, accent and followed hyperlink), each as red, green,
 * blue and an unused byte.
 */
public class ColorSchemeAtom extends BinaryAtom {

	public ColorSchemeAtom(BinaryRecordHeader header) {
		super(header);
	}

	/**
	 * @return the colour of a scheme index (0 to 7); black when the atom lacks it
	 */
	public Color getColor(int index) {
		// Only the three colour bytes must be present, so index 7 reads bytes 28 to 30 and needs a
		// length of at least 31.
		int at = index * 4;
		if (data == null || index < 0 || at + 3 > data.length) {
			return Color.BLACK;
		}
		return new Color(data[at] & 0xFF, data[at + 1] & 0xFF, data[at + 2] & 0xFF);
	}
}
