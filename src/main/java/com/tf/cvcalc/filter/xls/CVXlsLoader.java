/*
 * doFilter drives the load: readWorkbookStream pulls the whole Workbook stream into memory,
 * readGlobals walks the globals and decrypts in place after FILEPASS, and then readSheet reads
 * each worksheet from its BOF offset through a SheetStream. Loader fields such as the shared
 * string indexes, shared formulas, drawing anchor, picture, and last OBJ type and id are shared by
 * the record handlers. readSheet therefore resets the per-sheet ones first. The records must come
 * in stream order: MSODRAWING before its OBJ, TXO before its NOTE, CONDFMT before its CF records.
 */
package com.tf.cvcalc.filter.xls;

import com.tf.base.TFLog;
import com.tf.cvcalc.doc.CVAutoShape;
import com.tf.cvcalc.doc.CVHostControlShape;
import com.tf.cvcalc.doc.CellAnchor;
import com.tf.cvcalc.doc.CellComment;
import com.tf.cvcalc.doc.CellConditionRef;
import com.tf.cvcalc.doc.ConditionalFormats;
import com.tf.cvcalc.doc.FilterInfo;
import com.tf.cvcalc.doc.ShapeModel;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.exception.CVPasswordCheckException;
import com.tf.cvcalc.doc.exception.IllegalPasswordException;
import com.tf.cvchart.doc.ChartContext;
import com.tf.cvchart.filter.ChartBiffReader;
import com.tf.cvcalc.filter.biff.CFExRecord;
import com.tf.cvcalc.filter.biff.CFRecord;
import com.tf.cvcalc.filter.biff.ICalcBiffRecordReader;
import com.tf.cvcalc.filter.util.CVFilterUtility;
import com.tf.drawing.BlipFormat;
import com.tf.drawing.filter.MContainer;
import com.tf.drawing.filter.MRecord;
import com.tf.fastole2.TFOleFsFactory;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.CellRange;
import com.tf.spreadsheet.doc.ColumnRange;
import com.tf.spreadsheet.doc.SheetInfo;
import com.tf.spreadsheet.doc.SheetRef;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.format.CellFormat;
import com.tf.spreadsheet.doc.format.ConditionalFormat;
import com.tf.spreadsheet.doc.format.ColumnFormat;
import com.tf.spreadsheet.doc.format.NumberFormat2;
import com.tf.spreadsheet.filter.BiffUtil;
import com.tf.spreadsheet.filter.ConversionException;
import com.tf.spreadsheet.filter.FileFilterContext;
import com.tf.spreadsheet.filter.ImportFilter;
import com.tf.spreadsheet.filter.biff.BiffRecordReader;
import com.tf.spreadsheet.filter.biff.FormulaParser;
import com.seltatec.io.BinarySource;
import com.seltatec.io.EntryNames;
import com.seltatec.io.FileRoBinary;
import com.seltatec.io.RoBinary;
import com.seltatec.ole.Entry;
import com.seltatec.ole.IOleFileSystem;
import com.seltatec.ole.StreamEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loads a BIFF8 workbook (.xls, .xlt) from the "Workbook" stream of its OLE compound file: the
 * globals (sheets, shared strings, number formats, fonts, cell formats, palette, date system,
 * active sheet, the books and sheet spans of 3-D references), then each worksheet's cells, rows,
 * columns, merged ranges, comments, pictures (from the workbook's blip store) and charts (read by
 * the chart part's ChartBiffReader), at their drawing anchors. A stream that FILEPASS protects with RC4 is decrypted with the
 * context's password.
 */
public class CVXlsLoader implements ImportFilter.Loader {

	private final Workbook book;

	/**
	 * Supplies the bytes when the context has none, the temporary file, and the session for the
	 * OLE file system.
	 */
	private final BinarySource session;

	/**
	 * May be null, and then the bytes come from the session and no password is given.
	 */
	private FileFilterContext context;

	private List<?> unSupportedList;

	private FormulaParser formulaParser;

	/** the book's string index of each shared string */
	private final ArrayList<Integer> sst = new ArrayList<Integer>();

	/** stream offset of the BOF of each sheet, in the order of the workbook */
	private final ArrayList<Integer> sheetOffsets = new ArrayList<Integer>();

	/** tokens of the shared formulas of the current sheet, by the cell that holds them */
	private final HashMap<Integer, byte[]> sharedFormulas = new HashMap<Integer, byte[]>();

	/**
	 * The active sheet from WINDOW1; doFilter falls back to sheet 0 when it is not below the sheet
	 * count.
	 */
	private int activeTab;

	/** the last client anchor of the sheet's drawing records (scanDrawing) */
	private int[] clientAnchor;

	/** the picture (1-based in the blip store) of the last shape of the sheet's drawing records */
	private int pictureBlip;

	/** the Escher records of MSODRAWINGGROUP: the workbook's blip store */
	private final ByteArrayOutputStream drawingGroup = new ByteArrayOutputStream();

	/** the type and id of the last OBJ record of the sheet */
	private int objType;

	private int objId;

	/** the texts of the sheet's comment objects by their ids */
	private final HashMap<Integer, String> noteTexts = new HashMap<Integer, String>();

	/** the last formula stored without a text result, and its cached result */
	private FormulaCell lastFormula;

	private Object lastFormulaResult;

	/** the sheet-info index of each SUPBOOK record */
	private final ArrayList<Integer> supBooks = new ArrayList<Integer>();

	public CVXlsLoader(Workbook book, BinarySource session) {
		this.book = book;
		this.session = session;
	}

	@Override
	public void setFileFilterContext(FileFilterContext context) {
		this.context = context;
	}

	@Override
	public boolean doFilter() throws IOException {
		// The whole stream is held in one array, which the FILEPASS handling decrypts in place, so
		// the sheet reads below see plain bytes.
		byte[] stream = readWorkbookStream();
		formulaParser = new FormulaParser(book, false);
		BiffRecordReader reader = new BiffRecordReader(new ByteArrayInputStream(stream));
		readGlobals(reader, stream);
		// Fewer than 8 bytes cannot hold an Escher header, so then no blip store is read; sheets
		// get blips only when it parses to a container.
		MRecord pictures = drawingGroup.size() >= 8 ? MRecord.read(drawingGroup.toByteArray(), 0) : null;
		for (int i = 0; i < sheetOffsets.size(); i++) {
			// readGlobals adds a worksheet to the book and its offset to sheetOffsets together, so
			// book sheet i is read from sheetOffsets entry i.
			Sheet sheet = book.getSheet(i);
			if (pictures instanceof MContainer) {
				CVFilterUtility.initBlips((MContainer) pictures, sheet.getLayoutModel());
			}
			SheetStream in = new SheetStream(stream, sheetOffsets.get(i));
			// Each sheet gets a new ICalcBiffRecordReader, so its conditional format state starts
			// empty.
			readSheet(new ICalcBiffRecordReader(in, book, sheet, formulaParser), sheet, in);
			sheet.finish();
		}
		// Code 2 is raised when no worksheet was read, which also holds for a book whose
		// BOUNDSHEETs are all of other types.
		if (book.getSheetCount() == 0) {
			throw new ConversionException(2);
		}
		book.setActiveSheetIndex(activeTab < book.getSheetCount() ? activeTab : 0);
		return true;
	}

	/** @return the bytes of the workbook stream */
	private byte[] readWorkbookStream() throws IOException {
		// The context's bytes come first. The OLE reader needs a file, so a binary that is not a
		// FileRoBinary is first copied to a temporary file of the session.
		RoBinary bytes = context != null ? context.bytes : null;
		if (bytes == null) {
			bytes = session.getRoBinary();
		}
		FileRoBinary file;
		if (bytes instanceof FileRoBinary) {
			file = (FileRoBinary) bytes;
		} else {
			File temp = session.createTempFile("xls", ".tmp"); //$NON-NLS-1$ //$NON-NLS-2$
			InputStream in = bytes.getInputStream();
			try {
				RoBinary.copy(in, temp, -1);
			} finally {
				EntryNames.closeQuietly(in);
			}
			file = RoBinary.fromFile(temp);
		}
		IOleFileSystem fs;
		try {
			fs = new TFOleFsFactory().openFileSystem(file, session);
		} catch (RuntimeException e) {
			// No OLE file: the IOException lets a candidate filter try the next format.
			throw new IOException(e.getMessage(), e);
		}
		try {
			// The stream is looked up as Workbook and then in upper case.
			Entry entry = fs.getRoot().getEntry("Workbook"); //$NON-NLS-1$
			if (entry == null) {
				entry = fs.getRoot().getEntry("WORKBOOK"); //$NON-NLS-1$
			}
			if (entry == null || !entry.isStream()) {
				// BIFF5/7 keep a "Book" stream: the old formats are not read.
				throw new ConversionException(fs.getRoot().getEntry("Book") != null ? 6 : 2); //$NON-NLS-1$
			}
			// All bytes are read out before the finally block closes the file system.
			return ((StreamEntry) entry).getBinary().readAll();
		} finally {
			EntryNames.closeQuietly(fs);
		}
	}

	private void readGlobals(BiffRecordReader reader, byte[] stream) throws IOException {
		// The first FONT record empties the book's format table, so the file's fonts replace any
		// there, in file order.
		boolean firstFont = true;
		int xfCount = 0;
		// pos counts the header and data of each record the loop reads, giving FILEPASS the stream
		// offset at which the next record starts.
		int pos = 0;
		while (true) {
			int start = pos;
			reader.readRecord();
			int type = reader.getRecordType();
			int length = reader.getRecordLength();
			pos += 4 + length;
			switch (type) {
			case 0x0809: // BOF
				// Only the BOF at offset 0 is checked; a version other than 0x0600 is refused with
				// code 6.
				if (start == 0 && reader.readShort() != 0x0600) {
					throw new ConversionException(6);
				}
				break;
			case 0x002F: { // FILEPASS
				byte[] data = new byte[length];
				System.arraycopy(reader.getRecord(), 4, data, 0, length);
				// Decrypts stream in place from pos on; doFilter later hands the same array to
				// every SheetStream, so the sheet records are decrypted too.
				decrypt(data, stream, pos);
				// The records that follow are read again, decrypted.
				reader = new BiffRecordReader(new ByteArrayInputStream(stream, pos, stream.length - pos));
				break;
			}
			case 0x0085: { // BOUNDSHEET8
				// The offset is the sheet's BOF position in the stream. Only sheet type 0 is kept,
				// so sheets of other types are neither added nor read.
				int offset = reader.readInt();
				int hidden = reader.readByte() & 0x03;
				int sheetType = reader.readByte();
				String name = reader.readUnicode();
				if (sheetType == 0) {
					Sheet sheet = book.addSheet(name);
					sheet.setHidden(hidden != 0);
					sheetOffsets.add(offset);
				}
				break;
			}
			case 0x00FC: // SST
				readSst(reader);
				break;
			case 0x0031: { // FONT
				ColumnFormat font = new ColumnFormat();
				// The height is in twentieths of a point: 240 gives 12.
				font.setSize(reader.readShort() / 20f);
				int grbit = reader.readShort();
				font.setItalic((grbit & 0x02) != 0);
				font.setStrikeout((grbit & 0x08) != 0);
				font.color = BiffUtil.toColorIndex((short) reader.readShort());
				// A weight of 700 or more counts as bold.
				font.setBold(reader.readShort() >= 700);
				int sss = reader.readShort();
				font.setSuperscript(sss == 1);
				font.setSubscript(sss == 2);
				int uls = reader.readByte();
				// Underline 0x02 and 0x22 are double, any other non-zero value single.
				font.setUnderline(uls == 0x02 || uls == 0x22 ? ColumnFormat.UNDERLINE_DOUBLE
						: uls != 0 ? ColumnFormat.UNDERLINE_SINGLE : ColumnFormat.UNDERLINE_NONE);
				font.family = (byte) reader.readByte();
				reader.skip(2);
				font.setName(reader.readUnicode());
				if (firstFont) {
					book.formatTable.setCount(0);
					firstFont = false;
				}
				book.formatTable.add(font);
				break;
			}
			case 0x041E: { // FORMAT: a number format of the file
				int index = reader.readShort();
				book.numberFormats.put(index, new NumberFormat2(reader.readUnicode(reader.readShort())));
				break;
			}
			case 0x00E0: // XF
				// XF records are numbered in order from 0, so xfCount is the cell format index
				// that the cells' xf fields point to.
				book.cellFormats.set(xfCount++, readXf(reader));
				break;
			case 0x0092: { // PALETTE
				int count = reader.readShort();
				// At most 56 colours are taken, filling the table from slot 0.
				for (int i = 0; i < count && i < 56; i++) {
					book.getColorTable().setColor((byte) i, reader.readRGB());
				}
				break;
			}
			case 0x01AE: { // SUPBOOK: this book, an add-in or an external book
				int sheets = reader.readShort();
				int cch = reader.readShort();
				// cch 0x0401 marks this book and 0x3A01 an add-in; any other value is the length
				// of an external book's name, which its sheet names follow.
				if (cch == 0x0401) {
					supBooks.add(book.sheetInfos.getLocalIndex());
				} else if (cch == 0x3A01) {
					SheetInfo info = new SheetInfo(book, supBooks.size(), null);
					info.addIn = true;
					supBooks.add(book.sheetInfos.add(info));
				} else {
					String name = reader.readUnicode(cch);
					String[] names = new String[sheets];
					// Stops early when 2 bytes or fewer remain, leaving the rest of names null.
					for (int i = 0; i < sheets && reader.available() > 2; i++) {
						names[i] = reader.readUnicode(reader.readShort());
					}
					SheetInfo info = new SheetInfo(book, supBooks.size(), name);
					info.setSheetNames(names);
					supBooks.add(book.sheetInfos.add(info));
				}
				break;
			}
			case 0x0017: { // EXTERNSHEET: the sheet spans that 3-D references point to
				int count = reader.readShort();
				for (int i = 0; i < count && reader.available() >= 6; i++) {
					int supBook = reader.readShort();
					// The sheet indexes are read as signed shorts, so 0xFFFF becomes -1.
					int first = (short) reader.readShort();
					int last = (short) reader.readShort();
					// A SUPBOOK index that is out of range falls back to the local sheet info.
					int info = supBook < supBooks.size() ? supBooks.get(supBook) : book.sheetInfos.getLocalIndex();
					book.sheetRefs.add(new SheetRef(info, first, last));
				}
				break;
			}
			case 0x00EB: // MSODRAWINGGROUP: the pictures of the workbook, in CONTINUE records on
				// The record's own data is written first, then that of each CONTINUE record after
				// it, so drawingGroup holds one unbroken Escher stream.
				drawingGroup.write(reader.getRecord(), 4, reader.getRecordLength());
				while (reader.peekRecordType() == 0x003C) {
					reader.readRecord();
					drawingGroup.write(reader.getRecord(), 4, reader.getRecordLength());
				}
				break;
			case 0x0018: // NAME: the built-in _FilterDatabase name gives a sheet's auto filter range
				readFilterDatabase(reader);
				break;
			case 0x0022: // DATEMODE
				// A DATEMODE value of 1 selects the 1904 date system.
				book.getCalcOptions().date1904 = reader.readShort() == 1;
				break;
			case 0x003D: // WINDOW1
				reader.skip(10);
				// The active tab index follows the 10 bytes that were just skipped.
				activeTab = reader.readShort();
				break;
			case 0x000A: // EOF
				return;
			default:
				break;
			}
		}
	}

	/**
	 * Reads a NAME record: the built-in name _FilterDatabase (0x0D) of a sheet (itab, from 1) is
	 * the range of its auto filter, given by an area reference (PtgArea3d).
	 */
	private void readFilterDatabase(BiffRecordReader reader) {
		int options = reader.readShort();
		reader.skip(1);
		int nameLength = reader.readByte();
		int formulaLength = reader.readShort();
		reader.skip(2);
		int itab = reader.readShort();
		reader.skip(4);
		int highByte = reader.readByte() & 0x01;
		// Only a built-in name (option 0x0020) of one character, whose 1-based itab names a loaded
		// sheet, goes on.
		if ((options & 0x0020) == 0 || nameLength != 1 || itab < 1 || itab > book.getSheetCount()) {
			return;
		}
		// The character is 2 bytes when the high-byte flag is set.
		int code = highByte != 0 ? reader.readShort() : reader.readByte();
		// The name must be 0x0D and its formula a PtgArea3d (0x1B in the low 5 bits, any class) of
		// at least 11 bytes.
		if (code != 0x0D || formulaLength < 11 || (reader.readByte() & 0x1F) != 0x1B) {
			return;
		}
		// Skips the 3-D reference's sheet index; the range's rows and columns follow.
		reader.skip(2);
		int firstRow = reader.readShort();
		int lastRow = reader.readShort();
		// The top two bits of each column word are relative flags, masked off here.
		int firstCol = reader.readShort() & 0x3FFF;
		int lastCol = reader.readShort() & 0x3FFF;
		FilterInfo filter = new FilterInfo();
		filter.range = new CellRange(firstRow, firstCol, lastRow, lastCol);
		book.getSheet(itab - 1).filterInfo = filter;
	}

	/** Decrypts the stream after FILEPASS with the context's password. */
	private void decrypt(byte[] filepass, byte[] stream, int start) {
		String password = context != null ? context.password : null;
		BiffDecryptor decryptor;
		try {
			// With no password a fixed default is tried; only a failure then asks for a password.
			decryptor = BiffDecryptor.create(filepass, password == null ? "VelvetSweatshop" : password); //$NON-NLS-1$
		} catch (RuntimeException e) {
			// XOR obfuscation and other schemes are not read.
			throw new ConversionException(2, e.getMessage(), e);
		}
		// A wrong default password raises CVPasswordCheckException, so the user is asked for one;
		// a wrong given password raises IllegalPasswordException.
		if (decryptor == null) {
			if (password == null) {
				throw new CVPasswordCheckException();
			}
			throw new IllegalPasswordException();
		}
		decryptor.decrypt(stream, start);
	}

	/**
	 * Reads the shared strings, which run on in CONTINUE records. A string that crosses into a
	 * CONTINUE record goes on with a new option byte there.
	 */
	private void readSst(BiffRecordReader reader) throws IOException {
		// Joins the SST record and its CONTINUE records, keeping where each part starts.
		ArrayList<byte[]> parts = new ArrayList<byte[]>();
		byte[] first = new byte[reader.getRecordLength()];
		System.arraycopy(reader.getRecord(), 4, first, 0, first.length);
		parts.add(first);
		SstCursor cursor = new SstCursor(parts, reader);
		// The unique string count sits at offset 4, and the strings start at offset 8.
		int unique = (int) cursor.u32(4);
		cursor.pos = 8;
		for (int i = 0; i < unique; i++) {
			String s = cursor.readString();
			// A null string means the SST data ran out, which ends the loop early.
			if (s == null) {
				break;
			}
			// Entry i of sst holds the book's string index that addString returned, which LABELSST
			// cells look up.
			sst.add(book.addString(s));
		}
		// Takes in any CONTINUE records still left, so the globals loop next reads the record
		// after the SST.
		cursor.finish();
	}

	/** Reads strings from an SST record and the CONTINUE records that follow it. */
	private static final class SstCursor {
		final ArrayList<byte[]> parts;

		/** the reader of the CONTINUE records, read as the strings need them */
		final BiffRecordReader source;

		/**
		 * part indexes parts and pos is the next byte within it.
		 */
		int part;

		int pos;

		SstCursor(ArrayList<byte[]> parts, BiffRecordReader source) {
			this.parts = parts;
			this.source = source;
		}

		/**
		 * Reads from the SST record itself only, for its header counts.
		 */
		long u32(int p) {
			byte[] b = parts.get(0);
			return ((b[p] & 0xFF) | (b[p + 1] & 0xFF) << 8 | (b[p + 2] & 0xFF) << 16 | (b[p + 3] & 0xFF) << 24) & 0xFFFFFFFFL;
		}

		/** Moves to the next CONTINUE record; false when there is none. */
		private boolean nextPart() throws IOException {
			// Parts already loaded are used before a new CONTINUE record is read from source.
			if (part + 1 < parts.size()) {
				part++;
				pos = 0;
				return true;
			}
			if (!peekContinue()) {
				return false;
			}
			source.readRecord();
			byte[] b = new byte[source.getRecordLength()];
			System.arraycopy(source.getRecord(), 4, b, 0, b.length);
			parts.add(b);
			part++;
			pos = 0;
			return true;
		}

		private boolean peekContinue() throws IOException {
			return source.peekRecordType() == 0x003C;
		}

		private int available() {
			return parts.get(part).length - pos;
		}

		private int readByte() throws IOException {
			// Moves on to later parts while the current one is used up, and throws when the data
			// ends in the middle of a value.
			while (available() < 1) {
				if (!nextPart()) {
					throw new IOException("SST ends early"); //$NON-NLS-1$
				}
			}
			return parts.get(part)[pos++] & 0xFF;
		}

		private int readShort() throws IOException {
			return readByte() | readByte() << 8;
		}

		private int readInt() throws IOException {
			return readShort() | readShort() << 16;
		}

		private void skip(int n) throws IOException {
			for (int i = 0; i < n; i++) {
				readByte();
			}
		}

		String readString() throws IOException {
			// Returns null only when no byte is left in any part.
			if (available() < 1 && !nextPart()) {
				return null;
			}
			int count = readShort();
			int options = readByte();
			// Rich text runs (4 bytes each) and extended data follow the characters and are
			// skipped after them; 3 runs and ext 10 skip 22 bytes.
			int runs = (options & 0x08) != 0 ? readShort() : 0;
			int ext = (options & 0x04) != 0 ? readInt() : 0;
			boolean wide = (options & 0x01) != 0;
			StringBuilder sb = new StringBuilder(count);
			// count is in characters, not bytes, so a string that crosses records can switch
			// between 1-byte and 2-byte characters partway.
			while (sb.length() < count) {
				if (available() == 0) {
					if (!nextPart()) {
						break;
					}
					// A new CONTINUE record starts with the option byte of the rest.
					wide = (readByte() & 0x01) != 0;
					continue;
				}
				byte[] b = parts.get(part);
				if (wide) {
					if (available() < 2) {
						break;
					}
					sb.append((char) ((b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8));
					pos += 2;
				} else {
					sb.append((char) (b[pos] & 0xFF));
					pos++;
				}
			}
			skip(runs * 4 + ext);
			return sb.toString();
		}

		/** Reads the CONTINUE records of the SST that no string needed. */
		void finish() throws IOException {
			while (peekContinue()) {
				source.readRecord();
			}
		}
	}

	/** Reads an XF record into a cell format. */
	private CellFormat readXf(BiffRecordReader reader) {
		CellFormat format = CellFormat.create();
		int font = reader.readShort();
		// Font index 4 does not exist in BIFF: the indexes after it are one less in the table.
		format.fontIndex = (short) (font > 4 ? font - 1 : font);
		format.numberFormatIndex = (short) reader.readShort();
		int protection = reader.readShort();
		int align = reader.readByte();
		int rotation = reader.readByte();
		int indent = reader.readByte();
		reader.skip(1);
		// Locked and hidden come from the protection bits, wrap from the alignment byte and shrink
		// from bit 0x10 of the indent byte.
		int flags = (protection & 0x01) != 0 ? CellFormat.FLAG_LOCKED : 0;
		if ((protection & 0x02) != 0) {
			flags |= CellFormat.FLAG_HIDDEN;
		}
		if ((align & 0x08) != 0) {
			flags |= CellFormat.FLAG_WRAP;
		}
		if ((indent & 0x10) != 0) {
			flags |= CellFormat.FLAG_SHRINK;
		}
		// the horizontal alignment (general 0, left 1 ... distributed 7) is one bit of 23-29
		int alc = align & 0x07;
		// Indent fills bits 0-3 and rotation bits 5-12. Horizontal alignment 1 (left) gives
		// 0x800000 and 7 gives 0x20000000; general sets no bit.
		flags |= (indent & 0x0F) | (rotation & 0xFF) << 5 | (alc == 0 ? 0 : 0x400000 << alc);
		format.flags = flags;
		format.setVerticalAlignment((align >> 4) & 0x07);
		int border1 = reader.readInt();
		int border2 = reader.readInt();
		int colors = reader.readShort();
		format.leftBorderStyle = (byte) (border1 & 0x0F);
		format.rightBorderStyle = (byte) ((border1 >> 4) & 0x0F);
		format.topBorderStyle = (byte) ((border1 >> 8) & 0x0F);
		format.bottomBorderStyle = (byte) ((border1 >> 12) & 0x0F);
		// Colours are 7-bit palette indexes mapped through BiffUtil.toColorIndex.
		format.leftBorderColor = BiffUtil.toColorIndex((short) ((border1 >> 16) & 0x7F));
		format.rightBorderColor = BiffUtil.toColorIndex((short) ((border1 >> 23) & 0x7F));
		// Unsigned shifts take the top bits of a word without dragging the sign in.
		format.diagGrbit = (byte) ((border1 >>> 30) & 0x03);
		format.topBorderColor = BiffUtil.toColorIndex((short) (border2 & 0x7F));
		format.bottomBorderColor = BiffUtil.toColorIndex((short) ((border2 >> 7) & 0x7F));
		format.diagBorderColor = BiffUtil.toColorIndex((short) ((border2 >> 14) & 0x7F));
		format.diagBorderStyle = (byte) ((border2 >> 21) & 0x0F);
		format.fillPattern = (byte) ((border2 >>> 26) & 0x3F);
		format.patternColor = BiffUtil.toColorIndex((short) (colors & 0x7F));
		format.fillColor = BiffUtil.toColorIndex((short) ((colors >> 7) & 0x7F));
		return format;
	}

	/** The workbook stream from a sheet's BOF on, which tells where it has read to. */
	private static final class SheetStream extends ByteArrayInputStream {
		SheetStream(byte[] stream, int offset) {
			super(stream, offset, stream.length - offset);
		}

		/**
		 * pos is the read position of ByteArrayInputStream, an index into the whole workbook array
		 * rather than into the sheet.
		 */
		int position() {
			return pos;
		}

		/** @return the stream from the offset on */
		InputStream from(int offset) {
			// Built on the same array, so a chart substream is read from its BOF without copying.
			return new ByteArrayInputStream(buf, offset, count - offset);
		}
	}

	private void readSheet(BiffRecordReader reader, Sheet sheet, SheetStream in) throws IOException {
		// One loader reads every sheet, so the state that record handlers share is reset here.
		sharedFormulas.clear();
		noteTexts.clear();
		clientAnchor = null;
		pictureBlip = 0;
		objType = -1;
		lastFormula = null;
		// The formula waiting for its STRING record; cleared once the text is stored.
		FormulaCell pendingString = null;
		// The first record is this sheet's own BOF, so a BOF met later in the loop is an embedded
		// substream.
		reader.readRecord(); // the sheet's BOF
		while (true) {
			reader.readRecord();
			int type = reader.getRecordType();
			switch (type) {
			case 0x0203: { // NUMBER
				int row = reader.readShort();
				int col = reader.readShort();
				short xf = (short) reader.readShort();
				sheet.setValue(row, col, reader.readDouble(), xf);
				break;
			}
			case 0x027E: { // RK
				int row = reader.readShort();
				int col = reader.readShort();
				short xf = (short) reader.readShort();
				sheet.setValue(row, col, rk(reader.readInt()), xf);
				break;
			}
			case 0x00BD: { // MULRK
				int row = reader.readShort();
				int col = reader.readShort();
				// MULRK entries are 6 bytes (xf and RK) and a 2-byte last column ends the record,
				// so 20 bytes after row and column give 3 cells.
				int count = (reader.available() - 2) / 6;
				for (int i = 0; i < count; i++) {
					short xf = (short) reader.readShort();
					sheet.setValue(row, col + i, rk(reader.readInt()), xf);
				}
				break;
			}
			case 0x00FD: { // LABELSST
				int row = reader.readShort();
				int col = reader.readShort();
				short xf = (short) reader.readShort();
				int isst = reader.readInt();
				// An index outside the SST is dropped and no cell is set.
				if (isst >= 0 && isst < sst.size()) {
					sheet.setText(row, col, sst.get(isst), xf);
				}
				break;
			}
			case 0x0204: { // LABEL
				int row = reader.readShort();
				int col = reader.readShort();
				short xf = (short) reader.readShort();
				sheet.setText(row, col, book.addString(reader.readUnicode(reader.readShort())), xf);
				break;
			}
			case 0x0205: { // BOOLERR
				int row = reader.readShort();
				int col = reader.readShort();
				short xf = (short) reader.readShort();
				int value = reader.readByte();
				// A non-zero second byte makes the value byte an error code; otherwise it is a
				// boolean.
				boolean error = reader.readByte() != 0;
				sheet.setCell(row, col, error ? ErrorValue.fromCode((byte) value) : Boolean.valueOf(value != 0), xf);
				break;
			}
			case 0x0201: { // BLANK
				int row = reader.readShort();
				int col = reader.readShort();
				// A blank cell still carries its xf, so the format of empty cells is kept.
				sheet.setCell(row, col, new com.tf.spreadsheet.doc.Cell(), (short) reader.readShort());
				break;
			}
			case 0x00BE: { // MULBLANK
				int row = reader.readShort();
				int col = reader.readShort();
				int count = (reader.available() - 2) / 2;
				for (int i = 0; i < count; i++) {
					sheet.setCell(row, col + i, new com.tf.spreadsheet.doc.Cell(), (short) reader.readShort());
				}
				break;
			}
			case 0x0006: // FORMULA
				pendingString = readFormula(reader, sheet);
				break;
			case 0x0207: // STRING, the text result of the formula before it
				if (pendingString != null) {
					String s = reader.readUnicode(reader.readShort());
					// Expanded again because a shared formula's SHRFMLA comes after its first
					// FORMULA and may come before this STRING.
					pendingString.sheet.setFormula(pendingString.row, pendingString.col,
							expandShared(pendingString.tokens, pendingString.row, pendingString.col), s, (byte) 0,
							pendingString.xf);
					pendingString = null;
				}
				break;
			case 0x04BC: { // SHRFMLA
				int firstRow = reader.readShort();
				reader.skip(2);
				int firstCol = reader.readByte();
				reader.skip(3);
				// The formula tokens follow the 8-byte header of the shared range.
				byte[] tokens = formulaParser.parse(reader.getRecord(), reader.getPos(), reader.available());
				if (tokens != null) {
					// Keyed as row << 16 | column, the key that expandShared builds from a ptgExp;
					// row 5, column 2 gives 0x50002.
					sharedFormulas.put(firstRow << 16 | firstCol, tokens);
					// The cell that starts a shared range is stored before its SHRFMLA, so it is
					// stored again here once the shared tokens are known.
					if (lastFormula != null && lastFormula.row == firstRow && lastFormula.col == firstCol) {
						lastFormula.sheet.setFormula(firstRow, firstCol, expandShared(lastFormula.tokens, firstRow, firstCol),
								lastFormulaResult, (byte) 0, lastFormula.xf);
					}
				}
				break;
			}
			case 0x0208: { // ROW
				int row = reader.readShort();
				reader.skip(4);
				int height = reader.readShort();
				reader.skip(4);
				int flags = reader.readShort();
				boolean hidden = (flags & 0x20) != 0;
				// Only rows with a custom height (0x40) or hidden (0x20) are kept; the top bit of
				// the height is masked off.
				if ((flags & 0x40) != 0 || hidden) {
					sheet.setRowHeight(row, (short) (height & 0x7FFF), hidden);
				}
				break;
			}
			case 0x0225: // DEFAULTROWHEIGHT
				reader.skip(2);
				sheet.setDefaultRowHeight((short) reader.readShort());
				break;
			case 0x007D: { // COLINFO
				int first = reader.readShort();
				// The last column is clipped to the book's maximum; below, a width of 2560, ten
				// characters, becomes 80.
				int last = Math.min(reader.readShort(), book.getMaxCol());
				// 1/256 of a character; the column table counts 8 pixels a character.
				short width = (short) Math.round(reader.readShort() * 8 / 256.0);
				short xf = (short) reader.readShort();
				int flags = reader.readShort();
				ColumnRange range = new ColumnRange(first, last, width, xf);
				range.hidden = (flags & 0x01) != 0;
				// options keeps all COLINFO flags, not only hidden.
				range.options = flags;
				sheet.getColumns().addRange(range);
				break;
			}
			case 0x00E5: { // MERGECELLS
				int count = reader.readShort();
				for (int i = 0; i < count && reader.available() >= 8; i++) {
					int firstRow = reader.readShort();
					int lastRow = reader.readShort();
					int firstCol = reader.readShort();
					int lastCol = reader.readShort();
					sheet.addMergedArea(new CellArea(firstRow, firstCol, lastRow, lastCol));
				}
				break;
			}
			case 0x01B0: // CONDFMT: the cells of a conditional format, whose CF records follow
				readCondFmt((ICalcBiffRecordReader) reader, sheet);
				break;
			case 0x01B1: { // CF: a rule of the conditional format before it
				ICalcBiffRecordReader cf = (ICalcBiffRecordReader) reader;
				// A CF that comes before any CONDFMT on this sheet is dropped.
				if (cf.getCurrentCondFmtRegionIndex() >= 0) {
					new CFRecord(cf, sheet, cf.getCurrentCondFmtId(), cf.getCurrentCondFmtRegionIndex()).parse();
				}
				break;
			}
			case 0x087B: // CFEX: the priority, template and stop of a CF rule (or the CF12 rules to come)
				// CFEX is given the sheet's conditional formats and the reader's current
				// conditional format state.
				new CFExRecord((ICalcBiffRecordReader) reader, sheet.conditionalFormats).parse();
				break;
			case 0x009B: // FILTERMODE: the sheet's auto filter hides rows
				// FILTERMODE marks the filter only when a _FilterDatabase name made one for this
				// sheet.
				if (sheet.filterInfo != null) {
					sheet.filterInfo.filtered = true;
				}
				break;
			case 0x00A0: { // SCL
				int num = reader.readShort();
				int den = reader.readShort();
				// A zero denominator leaves the zoom as it is.
				if (den != 0) {
					sheet.setZoom(num / (float) den);
				}
				break;
			}
			case 0x005D: // OBJ: its first part (ftCmo) gives the object's type and id
				// Only an OBJ whose first subrecord is ftCmo (0x15) is read. Type 0x08 with an
				// anchor and a picture from the MSODRAWING before it becomes a picture shape.
				if (reader.readShort() == 0x0015) {
					reader.skip(2);
					objType = reader.readShort();
					objId = reader.readShort();
					if (objType == 0x08 && clientAnchor != null && pictureBlip > 0) {
						addPicture(sheet);
					}
				}
				break;
			case 0x01B6: { // TXO: the text of the object before it, in the CONTINUE records after it
				// Skips the TXO fields up to the character count; each CONTINUE record starts with
				// its own option byte that sets the character width.
				reader.skip(10);
				int count = reader.readShort();
				StringBuilder text = new StringBuilder(count);
				while (text.length() < count && reader.peekRecordType() == 0x003C) {
					reader.readRecord();
					boolean wide = (reader.readByte() & 0x01) != 0;
					while (text.length() < count && reader.available() >= (wide ? 2 : 1)) {
						text.append((char) (wide ? reader.readShort() : reader.readByte()));
					}
				}
				// Only a text of object type 0x19 is kept, by object id, for the NOTE that names
				// it.
				if (objType == 0x19) {
					noteTexts.put(objId, text.toString().replace('\r', '\n'));
				}
				break;
			}
			case 0x001C: { // NOTE: a cell's comment, whose text its object holds
				int row = reader.readShort();
				int col = reader.readShort();
				int flags = reader.readShort();
				int id = reader.readShort();
				CellComment comment = new CellComment(row, col);
				// Flag 0x0002 clear means the comment is hidden.
				comment.hidden = (flags & 0x0002) == 0;
				comment.shapeId = id;
				comment.author = reader.readUnicode(reader.readShort());
				// Null when no TXO with this object id came before.
				comment.text = noteTexts.get(id);
				sheet.getComments().add(comment);
				break;
			}
			case 0x00EC: // MSODRAWING: the anchor and picture of the object that the next OBJ describes
				// Scans the record's data, past its 4-byte header.
				scanDrawing(reader.getRecord(), 4, 4 + reader.getRecordLength());
				break;
			case 0x0809: { // BOF of an embedded substream: a chart is read and hosted at its anchor
				// in.position is already past this record, so backing up its length and 4-byte
				// header gives the BOF's own offset in the stream.
				int start = in.position() - 4 - reader.getRecordLength();
				if (objType == 0x05 && clientAnchor != null) {
					addChart(sheet, in.from(start));
				}
				// The substream is skipped whether or not it became a chart, so its records never
				// reach this loop.
				skipSubstream(reader);
				break;
			}
			case 0x000A: // EOF
				return;
			default:
				break;
			}
		}
	}

	/**
	 * Reads a drawing record's Escher records, entering their containers: the last client anchor
	 * (OfficeArtClientAnchorSheet, 0xF010) becomes clientAnchor (first column, column offset,
	 * first row, row offset, last column, column offset, last row, row offset), the picture of the
	 * last shape properties (OPT's pib) pictureBlip.
	 */
	private void scanDrawing(byte[] b, int p, int end) {
		while (p + 8 <= end) {
			int verInst = (b[p] & 0xFF) | (b[p + 1] & 0xFF) << 8;
			int type = (b[p + 2] & 0xFF) | (b[p + 3] & 0xFF) << 8;
			int len = (b[p + 4] & 0xFF) | (b[p + 5] & 0xFF) << 8 | (b[p + 6] & 0xFF) << 16 | (b[p + 7] & 0xFF) << 24;
			// Low 4 bits of 0xF mark a container; only its header is stepped over, so its child
			// records are scanned next.
			if ((verInst & 0x0F) == 0x0F) {
				// a container: its records follow its header
				if (type == 0xF004) {
					pictureBlip = 0; // a new shape
				}
				p += 8;
				continue;
			}
			// The anchor's eight 16-bit values start 2 bytes into the record data, after its
			// flags.
			if (type == 0xF010 && len >= 18 && p + 8 + 18 <= end) {
				clientAnchor = new int[8];
				for (int i = 0; i < 8; i++) {
					int at = p + 10 + 2 * i;
					clientAnchor[i] = (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
				}
			} else if (type == 0xF00B) {
				// shape properties: 6 bytes each, as many as the instance says
				int count = verInst >>> 4;
				for (int i = 0, at = p + 8; i < count && at + 6 <= end; i++, at += 6) {
					// The property id is the low 14 bits; id 0x0104 holds the picture's 1-based
					// index in the blip store.
					int id = ((b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8) & 0x3FFF;
					if (id == 0x0104) {
						pictureBlip = (b[at + 2] & 0xFF) | (b[at + 3] & 0xFF) << 8 | (b[at + 4] & 0xFF) << 16
								| (b[at + 5] & 0xFF) << 24;
					}
				}
			}
			// A length with its top bit set stops the scan instead of stepping backwards.
			if (len < 0) {
				break;
			}
			p += 8 + len;
		}
	}

	/** Adds a picture shape for the last picture of the drawing records at their last anchor. */
	private void addPicture(Sheet sheet) {
		int[] a = clientAnchor;
		BlipFormat blip = new BlipFormat();
		blip.setIntProperty(BlipFormat.BLIP_ID, pictureBlip);
		CVAutoShape shape = new CVAutoShape(75);
		shape.setBlipFormat(blip);
		// CellAnchor takes row, row offset, column and column offset for each corner, reordered
		// from the anchor's column-first layout.
		shape.setBounds(new ShapeModel(new CellAnchor(a[2], a[3], a[0], a[1], a[6], a[7], a[4], a[5])));
		sheet.addShape(shape);
	}

	/** Reads the chart substream that in holds and hosts it in a shape at the last anchor. */
	private void addChart(Sheet sheet, InputStream in) {
		// When the chart reader returns null, no shape is added.
		ChartContext chart = new ChartBiffReader(session, null, null, book, sheet, false).parse(in, null);
		if (chart == null) {
			return;
		}
		int[] a = clientAnchor;
		CVHostControlShape shape = new CVHostControlShape();
		shape.setHostObject(chart);
		shape.setBounds(new ShapeModel(new CellAnchor(a[2], a[3], a[0], a[1], a[6], a[7], a[4], a[5])));
		sheet.addShape(shape);
	}

	/**
	 * Reads a CONDFMT record into a region of the sheet's conditional formats (its cell ranges),
	 * which the CF records after it (its id) give rules.
	 */
	private static void readCondFmt(ICalcBiffRecordReader reader, Sheet sheet) {
		reader.readShort(); // the count of CF records
		// The id sits in the upper 15 bits of the word.
		int id = reader.readShort() >> 1;
		reader.skip(8); // the bounds of the ranges
		ConditionalFormats formats = sheet.conditionalFormats;
		ConditionalFormats.Region region = new ConditionalFormats.Region();
		int count = reader.readShort();
		for (int i = 0; i < count && reader.available() >= 8; i++) {
			int firstRow = reader.readShort();
			int lastRow = reader.readShort();
			int firstCol = reader.readShort();
			int lastCol = reader.readShort();
			CellArea area = new CellArea(firstRow, firstCol, lastRow, lastCol);
			region.areas.add(area);
			// formats.area grows to the union of every range of every region on the sheet.
			formats.area = formats.area == null ? new CellArea(area) : formats.area.union(area);
		}
		if (formats.ranges == null) {
			formats.ranges = new ArrayList<ConditionalFormats.Region>();
		}
		formats.ranges.add(region);
		// the grid finds the region's rules through a format condition on its cells
		Workbook book = sheet.getWorkbook();
		region.format = new ConditionalFormat();
		book.conditionalFormatTable.add(region.format);
		CellConditionRef ref = new CellConditionRef();
		// The new condition points at the format just added, the table's last index.
		ref.formatIndex = book.conditionalFormatTable.size() - 1;
		formats.addCondition(ref, region.areas);
		// The CF records that follow read these to join this region.
		reader.setCurrentCondFmtId(id);
		reader.setCurrentCondFmtRegionIndex(formats.ranges.size() - 1);
	}

	/** Reads past a substream (such as a chart) up to its EOF. */
	private static void skipSubstream(BiffRecordReader reader) throws IOException {
		// depth counts nested BOF and EOF pairs, so an inner substream does not end the skip; it
		// also stops when no record is left.
		int depth = 1;
		while (depth > 0 && reader.peekRecordType() != -1) {
			reader.readRecord();
			if (reader.getRecordType() == 0x0809) {
				depth++;
			} else if (reader.getRecordType() == 0x000A) {
				depth--;
			}
		}
	}

	/** A formula whose text result comes in the STRING record after it. */
	private static final class FormulaCell {
		final Sheet sheet;

		final int row;

		final int col;

		final byte[] tokens;

		final short xf;

		FormulaCell(Sheet sheet, int row, int col, byte[] tokens, short xf) {
			this.sheet = sheet;
			this.row = row;
			this.col = col;
			this.tokens = tokens;
			this.xf = xf;
		}
	}

	/**
	 * Stores a FORMULA record's tokens and cached result.
	 *
	 * @return the cell when its text result follows in a STRING record, else null
	 */
	private FormulaCell readFormula(BiffRecordReader reader, Sheet sheet) {
		int row = reader.readShort();
		int col = reader.readShort();
		short xf = (short) reader.readShort();
		byte[] rec = reader.getRecord();
		int p = reader.getPos();
		// A result whose last two bytes are 0xFFFF is not a number: its first byte says string (0,
		// in the next STRING record), boolean (1), error (2), or anything else, taken as empty
		// text.
		boolean special = (rec[p + 6] & 0xFF) == 0xFF && (rec[p + 7] & 0xFF) == 0xFF;
		Object result = null;
		boolean stringFollows = false;
		if (!special) {
			result = Double.valueOf(reader.readDouble());
		} else {
			int kind = rec[p] & 0xFF;
			if (kind == 0) {
				stringFollows = true;
			} else if (kind == 1) {
				result = Boolean.valueOf(rec[p + 2] != 0);
			} else if (kind == 2) {
				result = ErrorValue.fromCode(rec[p + 2]);
			} else {
				result = ""; //$NON-NLS-1$
			}
			reader.skip(8);
		}
		// The grbit (2 bytes) and chn (4 bytes) come before the formula tokens.
		reader.skip(6); // grbit, chn
		byte[] tokens = formulaParser.parse(rec, reader.getPos(), reader.available());
		tokens = expandShared(tokens, row, col);
		// A text result arrives in the STRING record, so the cell is stored then, not now.
		if (stringFollows) {
			return new FormulaCell(sheet, row, col, tokens, xf);
		}
		sheet.setFormula(row, col, tokens, result, (byte) 0, xf);
		// Kept so that a SHRFMLA after it can store this cell again once the shared tokens exist.
		lastFormula = new FormulaCell(sheet, row, col, tokens, xf);
		lastFormulaResult = result;
		return null;
	}

	/**
	 * @return the tokens of the shared formula that a ptgExp token points to, moved to the cell;
	 *         other tokens as they are
	 */
	private byte[] expandShared(byte[] tokens, int row, int col) {
		// A ptgExp (0x01) right after the 2-byte token length, with the shared range's row and
		// column in the next 4 bytes, marks a cell of a shared formula.
		if (tokens == null || tokens.length < 7 || tokens[2] != 0x01) {
			return tokens;
		}
		int baseRow = (tokens[3] & 0xFF) | (tokens[4] & 0xFF) << 8;
		int baseCol = (tokens[5] & 0xFF) | (tokens[6] & 0xFF) << 8;
		byte[] shared = sharedFormulas.get(baseRow << 16 | baseCol);
		if (shared == null) {
			return tokens;
		}
		// Cloned so the stored shared tokens stay as parsed for the next cell.
		byte[] out = shared.clone();
		int cce = (out[0] & 0xFF) | (out[1] & 0xFF) << 8;
		int p = 2;
		while (p < 2 + cce) {
			int ptg = out[p] & 0xFF;
			int base = ptg & 0x1F;
			// Class bits 0x20-0x60 with base 0x0C or 0x0D are the relative forms; subtracting 0x08
			// gives the absolute token of the same class, so 0x2C becomes 0x24.
			if (ptg >= 0x20 && (base == 0x0C || base == 0x0D)) {
				// ptgRefN, ptgAreaN: offsets from the cell become a ptgRef, ptgArea
				out[p] = (byte) (ptg - 0x08);
				int refs = base == 0x0C ? 1 : 2;
				int rowAt = p + 1;
				int colAt = p + 1 + 2 * refs;
				for (int i = 0; i < refs; i++) {
					int r = (out[rowAt + 2 * i] & 0xFF) | (out[rowAt + 2 * i + 1] & 0xFF) << 8;
					int c = (out[colAt + 2 * i] & 0xFF) | (out[colAt + 2 * i + 1] & 0xFF) << 8;
					// Bit 0x8000 of the column word marks a relative row: r is a signed offset
					// added to the cell's row, so row 10 with r 0xFFFF gives 9.
					if ((c & 0x8000) != 0) {
						r = (row + (short) r) & 0xFFFF;
					}
					// Bit 0x4000 marks a relative column: the low byte is a signed offset added to
					// col and kept in 8 bits, the flag bits staying as they are; col 3 with low
					// byte 0xFE gives 1.
					if ((c & 0x4000) != 0) {
						c = (c & 0xC000) | ((col + (byte) c) & 0xFF);
					}
					out[rowAt + 2 * i] = (byte) r;
					out[rowAt + 2 * i + 1] = (byte) (r >> 8);
					out[colAt + 2 * i] = (byte) c;
					out[colAt + 2 * i + 1] = (byte) (c >> 8);
				}
				// The reference token is 5 bytes and the area token 9.
				p += base == 0x0C ? 5 : 9;
			} else {
				int size = FormulaParser.tokenSize(out, p, false);
				// A token of unknown size stops the walk, leaving the rest as it is.
				if (size <= 0) {
					break;
				}
				p += size;
			}
		}
		return out;
	}

	/** @return the value of an RK number */
	static double rk(int rk) {
		double v;
		// With bit 1 set the upper 30 bits are a signed integer; otherwise they are the top 30
		// bits of a double whose low bits are zero. Bit 0 then divides by 100: (123 << 2) | 3
		// gives 1.23.
		if ((rk & 0x02) != 0) {
			v = rk >> 2;
		} else {
			v = Double.longBitsToDouble(((long) (rk & 0xFFFFFFFC)) << 32);
		}
		return (rk & 0x01) != 0 ? v / 100 : v;
	}

	@Override
	public List<?> getUnSupportedList() {
		return unSupportedList;
	}

	/** @return 201, the id of the xls export */
	@Override
	public int getPreferredExportFilterID() {
		return 201;
	}

	@Override
	public Workbook getBook() {
		return book;
	}
}
