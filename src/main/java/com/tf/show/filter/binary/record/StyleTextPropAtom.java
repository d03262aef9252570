/*
 * Applies styles to a document with one cursor, at[0], shared across its steps. Paragraph runs
 * come first, then character runs. Each run's exception is parsed by readParagraph or
 * readCharacter, which move the cursor past exactly the fields its mask marks as present, so a
 * wrong field size throws off every run after it. readShort gives 0 past the end, so truncated
 * data yields zero fields instead of exceptions. TxMasterStyleAtom reuses the two exception
 * readers and the read helpers.
 */
package com.tf.show.filter.binary.record;

import com.tf.drawing.ColorSchemeKey;
import com.tf.drawing.MSOColor;
import com.tf.show.doc.text.AttributeUtil;
import com.tf.show.doc.text.DefaultStyledDocument;
import com.tf.show.doc.text.MutableAttributeSet;
import com.tf.show.doc.text.SimpleAttributeSet;
import com.tf.show.filter.binary.im.BinaryAtom;
import com.tf.show.filter.binary.im.BinaryRecordHeader;

/**
 * The styles of a text (StyleTextPropAtom): its paragraph runs (a character count, an indent
 * level and a TextPFException) then its character runs (a count and a TextCFException), which
 * cover the text and the paragraph mark after it. The exceptions are also the levels of a
 * master's text styles (TxMasterStyleAtom).
 */
public class StyleTextPropAtom extends BinaryAtom {

	public StyleTextPropAtom(BinaryRecordHeader header) {
		super(header);
	}

	/**
	 * Gives the paragraphs and runs of a document that holds the text their styles.
	 */
	public void apply(DefaultStyledDocument doc) {
		if (data == null) {
			return;
		}
		int length = doc.getLength();
		// A one-element array, so the exception readers can move the cursor for their caller.
		int[] at = { 0 };
		// Uses pos <= length because paragraph runs also cover the final paragraph mark, so a run
		// may start at length.
		for (int pos = 0; pos <= length && at[0] + 6 <= data.length;) {
			int count = readInt(data, at[0]);
			int depth = readShort(data, at[0] + 4);
			at[0] += 6;
			SimpleAttributeSet paragraph = new SimpleAttributeSet();
			readParagraph(data, at, paragraph);
			// Limits the run to the text that is left, with a minimum of 1: if length is 10, pos 8
			// and count 5, then n is 2, and at pos 10 n is 1.
			int n = Math.max(1, Math.min(count, length - pos));
			doc.setParagraphAttributes(pos, n, paragraph, false);
			// Moves from paragraph to paragraph by each element's end offset, setting the depth on
			// every paragraph the run touches.
			for (int p = pos; p < pos + n; p = doc.getParagraphElement_2(p).getEndOffset()) {
				doc.getParagraphElement_2(p).setDepth(depth);
			}
			// pos moves by the full count even when n was cut short, which ends the loop once the
			// runs pass the text.
			pos += count;
		}
		// Uses pos < length because character runs stop at the end of the text, and the last count
		// may reach past it.
		for (int pos = 0; pos < length && at[0] + 4 <= data.length;) {
			int count = readInt(data, at[0]);
			at[0] += 4;
			SimpleAttributeSet run = new SimpleAttributeSet();
			readCharacter(data, at, run);
			doc.setCharacterAttributes(pos, Math.min(count, length - pos), run, false);
			pos += count;
		}
	}

	/**
	 * Reads a TextPFException at at[0] (moved past it): the bullet, its character and the
	 * alignment; the spacing, margins, tabs and wrapping are passed over.
	 */
	static void readParagraph(byte[] d, int[] at, MutableAttributeSet a) {
		int masks = readInt(d, at[0]);
		int i = at[0] + 4;
		// Any of the low four bits means one 2-byte flags field is present, but only bit 0 is read
		// from it, as bullet on or off.
		if ((masks & 0xF) != 0) {
			if ((masks & 1) != 0) {
				a.addAttribute(AttributeUtil.BULLET, Boolean.valueOf((readShort(d, i) & 1) != 0));
			}
			i += 2;
		}
		if ((masks & 0x80) != 0) {
			// With masks 0x881 at offset 0, the flags are at 4, the bullet character at 6 and the
			// alignment at 8, and the cursor ends at 10.
			a.addAttribute(AttributeUtil.BULLET_CHAR, Character.valueOf((char) readShort(d, i)));
			i += 2;
		}
		// the bullet's font and size, its colour
		i += ((masks & 0x10) != 0 ? 2 : 0) + ((masks & 0x40) != 0 ? 2 : 0) + ((masks & 0x20) != 0 ? 4 : 0);
		if ((masks & 0x800) != 0) {
			int alignment = readShort(d, i);
			// Alignment values above 3 are stored as 3.
			a.addAttribute(AttributeUtil.ALIGNMENT, Integer.valueOf(Math.min(alignment, 3)));
			i += 2;
		}
		// line spacing, space before and after, left margin, indent, default tab size
		for (int bit : new int[] { 0x1000, 0x2000, 0x4000, 0x100, 0x400, 0x8000 }) {
			i += (masks & bit) != 0 ? 2 : 0;
		}
		if ((masks & 0x100000) != 0) {
			// A tab list is a 2-byte count followed by 4 bytes per tab, so a count of 3 takes 14
			// bytes.
			i += 2 + 4 * readShort(d, i);
		}
		// The three bits in 0xE0000 share a single 2-byte field.
		i += ((masks & 0x10000) != 0 ? 2 : 0) + ((masks & 0xE0000) != 0 ? 2 : 0) + ((masks & 0x200000) != 0 ? 2 : 0);
		at[0] = i;
	}

	/**
	 * Reads a TextCFException at at[0] (moved past it): bold, italic, underline, the size, the
	 * colour (its own or a scheme index) and the baseline offset; the fonts are passed over.
	 */
	static void readCharacter(byte[] d, int[] at, MutableAttributeSet a) {
		int masks = readInt(d, at[0]);
		int i = at[0] + 4;
		// Any bit in this mask means one 2-byte style field; only its bold, italic and underline
		// bits are read.
		if ((masks & 0x3EB7) != 0) {
			int style = readShort(d, i);
			// Each pair is a mask bit and its attribute key, and the same bit picks out the value
			// in style.
			int[][] flags = { { 1, AttributeUtil.BOLD }, { 2, AttributeUtil.ITALIC }, { 4, AttributeUtil.UNDERLINE } };
			for (int[] flag : flags) {
				if ((masks & flag[0]) != 0) {
					a.addAttribute(flag[1], Boolean.valueOf((style & flag[0]) != 0));
				}
			}
			i += 2;
		}
		// the font, the old East Asian, ANSI and symbol fonts
		for (int bit : new int[] { 0x10000, 0x200000, 0x400000, 0x800000 }) {
			i += (masks & bit) != 0 ? 2 : 0;
		}
		if ((masks & 0x20000) != 0) {
			AttributeUtil.setFontSize(a, readShort(d, i));
			i += 2;
		}
		if ((masks & 0x40000) != 0) {
			// red, green, blue and an index: 0xFE for the colour itself
			int color = readInt(d, i);
			int index = color >>> 24;
			if (index == 0xFE) {
				// Bytes 11 22 33 FE give color 0xFE332211 and index 0xFE, which is rebuilt as
				// 0x112233 with red in the high byte.
				a.addAttribute(AttributeUtil.FONT_COLOR, new MSOColor((color & 0xFF) << 16 | color & 0xFF00 | color >> 16 & 0xFF));
			} else if (index < 8) {
				a.addAttribute(AttributeUtil.FONT_COLOR, new MSOColor(ColorSchemeKey.fromIndex(index)));
			}
			i += 4;
		}
		if ((masks & 0x80000) != 0) {
			// Read as a signed short so that negative offsets survive: 0xFFCE becomes -50.
			a.addAttribute(AttributeUtil.BASELINE_OFFSET, Integer.valueOf((short) readShort(d, i)));
			i += 2;
		}
		// the PowerPoint 10 run, the new East Asian and complex script fonts, the PowerPoint 11 run
		i += ((masks & 0x100000) != 0 ? 4 : 0) + ((masks & 0x1000000) != 0 ? 2 : 0) + ((masks & 0x2000000) != 0 ? 2 : 0)
			+ ((masks & 0x4000000) != 0 ? 4 : 0);
		at[0] = i;
	}

	static int readInt(byte[] b, int at) {
		// Built from two readShorts, so either half past the end reads as 0.
		return readShort(b, at) | readShort(b, at + 2) << 16;
	}

	static int readShort(byte[] b, int at) {
		// Gives 0 instead of throwing when the two bytes reach past the end.
		return at + 1 < b.length ? (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 : 0;
	}
}
