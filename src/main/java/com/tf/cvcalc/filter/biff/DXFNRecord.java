/*
 * Parses a DXFN structure from the current record into a DifferentialCellFormat, which it makes on
 * the first parse and appends to the workbook's dxfTable, so a later parse of the same object adds
 * to that same format. The 32-bit flags pick which blocks follow, always in the order number
 * format, font, alignment, border, pattern, protection. Low bits of the same flags mark border and
 * pattern parts to leave unset. Each block is read or skipped in full, because the next one starts
 * right after it.
 */
package com.tf.cvcalc.filter.biff;

import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.format.BorderProperty;
import com.tf.spreadsheet.doc.format.ByteProperty;
import com.tf.spreadsheet.doc.format.ColorProperty;
import com.tf.spreadsheet.doc.format.DifferentialCellFormat;
import com.tf.spreadsheet.doc.format.ShortProperty;
import com.tf.spreadsheet.doc.format.StringProperty;
import com.tf.spreadsheet.doc.util.ColorValue;
import com.tf.spreadsheet.filter.BiffUtil;
import com.tf.spreadsheet.filter.biff.BiffRecord;
import com.tf.spreadsheet.filter.biff.BiffRecordReader;

/**
 * The differential format (DXFN) of a conditional format record: the parts that its flags say are
 * there (number format, font, alignment, border, pattern, protection) become the properties of a
 * differential cell format, which joins the workbook's dxfTable. Properties by id as the readers
 * share them: 0 pattern, 1 pattern colour, 2 fill colour, 5 font colour, 6-9 top, bottom, left,
 * right border, 0x18 font name, 0x19 weight, 0x1a underline, 0x1b script, 0x1c italic, 0x1d
 * strikeout, 0x26 number format code, 0x29 number format index.
 */
public class DXFNRecord extends BiffRecord {

	protected DifferentialCellFormat differentialCellFormat;

	public DXFNRecord(BiffRecordReader reader) {
		super(reader);
	}

	public DifferentialCellFormat getDifferentialCellFormat() {
		return differentialCellFormat;
	}

	@Override
	public void parse() {
		BiffRecordReader reader = getReader();
		int flags = reader.readInt();
		int flags2 = reader.readShort();
		// The format is made and registered once per object; calling parse again reuses it rather
		// than adding a second dxfTable entry.
		if (differentialCellFormat == null) {
			differentialCellFormat = new DifferentialCellFormat();
			// The workbook comes from the ICalcBiffRecordReader when the reader is one, and
			// otherwise from the reader's sheet.
			Workbook book = reader instanceof ICalcBiffRecordReader ? ((ICalcBiffRecordReader) reader).getBook()
					: reader.getSheet().getWorkbook();
			book.dxfTable.add(differentialCellFormat);
		}
		DifferentialCellFormat dxf = differentialCellFormat;
		if ((flags & 0x02000000) != 0) { // number format
			if ((flags2 & 0x0001) != 0) {
				// With bit 0 of the second flags set, the block is a user-defined format with a
				// length prefix. The position is taken before the length is read, so end is the
				// block's end, and the skip after the string lands there however many bytes the
				// string took.
				int end = reader.getPos() + reader.readShort();
				dxf.setProperty(new StringProperty((byte) 0x26, reader.readUnicode(reader.readShort())));
				reader.skip(end - reader.getPos());
			} else {
				// Otherwise one byte is skipped and the next byte is a built-in number format
				// index.
				reader.skip(1);
				dxf.setProperty(new ShortProperty((byte) 0x29, (short) reader.readByte()));
			}
		}
		if ((flags & 0x04000000) != 0) { // font (DXFFntD, 118 bytes)
			// The font block has a fixed size: the name runs up to offset 68 and the block is
			// padded to 118 bytes. Both skips are measured from start, so they land right whatever
			// length the name had.
			int start = reader.getPos();
			int cch = reader.readByte();
			if (cch > 0) {
				dxf.setProperty(new StringProperty((byte) 0x18, reader.readUnicode(cch)));
			}
			reader.skip(start + 68 - reader.getPos());
			int ts = reader.readInt();
			int bls = reader.readShort();
			int sss = reader.readShort();
			int uls = reader.readByte();
			reader.skip(3);
			int icv = reader.readInt();
			reader.skip(4);
			int tsNinch = reader.readInt();
			int sssNinch = reader.readInt();
			int ulsNinch = reader.readInt();
			int blsNinch = reader.readInt();
			reader.skip(start + 118 - reader.getPos());
			// A set Ninch bit means the field is left unchanged, so a property is set only when
			// its bit is clear; for example tsNinch 0x02 leaves italic out while strikeout is
			// still taken from ts bit 0x80.
			if ((tsNinch & 0x02) == 0) {
				dxf.setProperty(new ByteProperty((byte) 0x1c, (byte) ((ts & 0x02) != 0 ? 1 : 0)));
			}
			if ((tsNinch & 0x80) == 0) {
				dxf.setProperty(new ByteProperty((byte) 0x1d, (byte) ((ts & 0x80) != 0 ? 1 : 0)));
			}
			if (blsNinch == 0) {
				dxf.setProperty(new ShortProperty((byte) 0x19, (short) bls));
			}
			if (sssNinch == 0) {
				dxf.setProperty(new ShortProperty((byte) 0x1b, (short) sss));
			}
			if (ulsNinch == 0) {
				dxf.setProperty(new ShortProperty((byte) 0x1a, (short) uls));
			}
			// An icv of -1 (all bits set) gives no font colour property.
			if (icv != -1) {
				dxf.setProperty(new ColorProperty((byte) 5, new ColorValue(1, BiffUtil.toColorIndex((short) icv))));
			}
		}
		if ((flags & 0x08000000) != 0) { // alignment
			// Alignment is skipped, 8 bytes, and not kept.
			reader.skip(8);
		}
		if ((flags & 0x10000000) != 0) { // border
			int b1 = reader.readInt();
			int b2 = reader.readInt();
			// the style and colour of the top, bottom, left and right borders, where the flags set them
			int[] ninch = { 0x1000, 0x2000, 0x0400, 0x0800 };
			// Index i in these arrays is top, bottom, left, right, matching property ids 6 to 9.
			// For example the top style is bits 8-11 of b1 and its colour is bits 0-6 of b2.
			int[] style = { (b1 >> 8) & 0x0F, (b1 >> 12) & 0x0F, b1 & 0x0F, (b1 >> 4) & 0x0F };
			int[] color = { b2 & 0x7F, (b2 >> 7) & 0x7F, (b1 >> 16) & 0x7F, (b1 >> 23) & 0x7F };
			for (int i = 0; i < 4; i++) {
				if ((flags & ninch[i]) == 0) {
					dxf.setProperty(new BorderProperty((byte) (6 + i),
							new ColorValue(1, BiffUtil.toColorIndex((short) color[i])), (byte) style[i]));
				}
			}
		}
		if ((flags & 0x20000000) != 0) { // pattern
			// The fill pattern is bits 10-15 of the first short; the second short holds the
			// pattern colour in bits 0-6 and the fill colour in bits 7-13.
			int fls = (reader.readShort() >> 10) & 0x3F;
			int icvs = reader.readShort();
			// Flag bits 0x10000, 0x20000 and 0x40000 each keep one of fill pattern, pattern colour
			// and fill colour out of the format.
			if ((flags & 0x00010000) == 0) {
				dxf.setProperty(new ByteProperty((byte) 0, (byte) fls));
			}
			if ((flags & 0x00020000) == 0) {
				dxf.setProperty(new ColorProperty((byte) 1, new ColorValue(1, BiffUtil.toColorIndex((short) (icvs & 0x7F)))));
			}
			if ((flags & 0x00040000) == 0) {
				dxf.setProperty(new ColorProperty((byte) 2,
						new ColorValue(1, BiffUtil.toColorIndex((short) ((icvs >> 7) & 0x7F)))));
			}
		}
		if ((flags & 0x40000000) != 0) { // protection
			// Protection is skipped, 2 bytes, and not kept.
			reader.skip(2);
		}
	}
}
