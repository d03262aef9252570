/*
 * Holds one record at a time. readRecord fills m_bBuf with the record and resets m_nOffset to 4,
 * and every read method then moves m_nOffset forward through the data. readByte, readShort,
 * readInt and readDouble assume that enough bytes remain, while the string reads clamp their
 * counts to available(). BiffRecord subclasses and the formula parser take their data from the
 * same reader, so reads must follow the record's layout in order.
 */
package com.tf.spreadsheet.filter.biff;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads a BIFF stream one record at a time. readRecord puts the current record in m_bBuf: its
 * 2-byte type and 2-byte length at 0, and its data from 4 on; the read methods take the data from
 * m_nOffset on, in little-endian order.
 */
public class BiffRecordReader {

	/** size of the record buffer: the longest BIFF8 record and its header */
	public static final int MAX_RECORD = 8228;

	protected InputStream m_istream;

	/** the bytes that decrypt an encrypted stream, or null */
	protected byte[] m_decryptSource;

	/** the current record, header included */
	protected byte[] m_bBuf = new byte[MAX_RECORD];

	/** where the next read starts in m_bBuf */
	protected int m_nOffset;

	protected int m_nRecordType;

	protected int m_nRecordLength;

	/** charset of 8-bit strings (BIFF5/7 and compressed BIFF8 strings) */
	protected Charset m_charset = StandardCharsets.ISO_8859_1;

	/** turns the formulas of the records into the workbook's formula bytes, or null */
	protected FormulaParser formulaParser;

	/** the sheet whose records are read, or null */
	protected com.tf.spreadsheet.doc.Sheet sheet;

	public BiffRecordReader() {
	}

	public BiffRecordReader(InputStream in) {
		m_istream = in;
	}

	/**
	 * Reads the next record into m_bBuf. At the end of the stream the record type becomes 0x000A
	 * (EOF) with no data.
	 */
	public void readRecord() throws IOException {
		// Fewer than 4 header bytes, a partial header included, means the stream has ended. An
		// empty EOF record is produced so that callers stop on the record type instead of handling
		// an exception.
		if (readFully(m_bBuf, 0, 4) < 4) {
			m_nRecordType = 0x000A;
			m_nRecordLength = 0;
			m_nOffset = 4;
			return;
		}
		m_nRecordType = readShort(0);
		m_nRecordLength = readShort(2);
		// The length field goes up to 65535, beyond the default buffer. A longer record gets a
		// buffer of length + 4, the header is copied over, and the larger buffer is kept for later
		// records.
		if (m_bBuf.length < m_nRecordLength + 4) {
			byte[] buf = new byte[m_nRecordLength + 4];
			System.arraycopy(m_bBuf, 0, buf, 0, 4);
			m_bBuf = buf;
		}
		int n = readFully(m_bBuf, 4, m_nRecordLength);
		// A stream that ends inside the data shortens the record to the bytes read, so available()
		// never counts bytes that were not filled in.
		if (n < m_nRecordLength) {
			m_nRecordLength = Math.max(n, 0);
		}
		m_nOffset = 4;
	}

	private int readFully(byte[] b, int off, int len) throws IOException {
		int total = 0;
		// InputStream.read may return fewer bytes than asked, so reading loops until len bytes
		// arrive or read returns -1. The total can then be less than len.
		while (total < len) {
			int n = m_istream.read(b, off + total, len - total);
			if (n < 0) {
				break;
			}
			total += n;
		}
		return total;
	}

	/**
	 * @return the type of the next record, without reading it; -1 at the end of the stream (or
	 *         when the stream cannot go back)
	 */
	public int peekRecordType() throws IOException {
		if (!m_istream.markSupported()) {
			return -1;
		}
		// Marking with a limit of 2 and resetting after two single-byte reads leave the stream
		// where it was, so the next readRecord still sees these bytes. The bytes 0x09 0x08 give
		// 0x0809.
		m_istream.mark(2);
		int lo = m_istream.read();
		int hi = m_istream.read();
		m_istream.reset();
		return lo < 0 || hi < 0 ? -1 : lo | hi << 8;
	}

	public int getRecordType() {
		return m_nRecordType;
	}

	public int getRecordLength() {
		return m_nRecordLength;
	}

	public FormulaParser getFormulaParser() {
		return formulaParser;
	}

	public com.tf.spreadsheet.doc.Sheet getSheet() {
		return sheet;
	}

	/** @return the record buffer; the data starts at 4 */
	public byte[] getRecord() {
		return m_bBuf;
	}

	/** @return where the next read starts in the record buffer */
	public int getPos() {
		return m_nOffset;
	}

	/** @return how many bytes of the record are left to read */
	public int available() {
		// Right after readRecord this equals the record length, because m_nOffset starts at 4.
		return m_nRecordLength + 4 - m_nOffset;
	}

	public void skip(int n) {
		m_nOffset += n;
	}

	/** @return the next byte, 0 to 255 */
	public int readByte() {
		return m_bBuf[m_nOffset++] & 0xFF;
	}

	/** @return the next 2 bytes, 0 to 65535 */
	public int readShort() {
		int v = readShort(m_nOffset);
		m_nOffset += 2;
		return v;
	}

	/** @return the 2 bytes at offset of the record buffer, 0 to 65535 */
	public int readShort(int offset) {
		// Little-endian: the byte at offset is the low byte. Each byte is masked with 0xFF so that
		// sign extension cannot spill into the other byte.
		return (m_bBuf[offset] & 0xFF) | (m_bBuf[offset + 1] & 0xFF) << 8;
	}

	public int readInt() {
		int v = readInt(m_nOffset);
		m_nOffset += 4;
		return v;
	}

	public int readInt(int offset) {
		// The second short fills the upper 16 bits, and the result is a signed int, so the bytes
		// FF FF FF FF read as -1.
		return readShort(offset) | readShort(offset + 2) << 16;
	}

	public double readDouble() {
		// The low word is masked to an unsigned value so its sign cannot fill the upper half. The
		// high word's sign-extended bits are shifted out by << 32, and the 8 bytes are taken as
		// IEEE 754 bits.
		long lo = readInt() & 0xFFFFFFFFL;
		long hi = readInt();
		return Double.longBitsToDouble(hi << 32 | lo);
	}

	/** Reads a colour stored as red, green, blue and a reserved byte, as 0xRRGGBB. */
	public int readRGB() {
		int r = readByte();
		int g = readByte();
		int b = readByte();
		skip(1);
		// The bytes 0x33 0x66 0x99 0x00 give 0x336699.
		return r << 16 | g << 8 | b;
	}

	/** Reads an 8-bit string with a 1-byte character count (BIFF5/7). */
	public String readString() {
		return readString(readByte());
	}

	/** Reads size 8-bit characters (BIFF5/7). */
	public String readString(int size) {
		// The count is clamped to 0 and to the bytes left, so a count larger than the record gives
		// a shorter string instead of reading past the record.
		size = Math.max(0, Math.min(size, available()));
		String s = new String(m_bBuf, m_nOffset, size, m_charset);
		m_nOffset += size;
		return s;
	}

	/** Reads a BIFF8 string with a 1-byte character count. */
	public String readUnicode() {
		return readUnicode(readByte());
	}

	/**
	 * Reads a BIFF8 string of size characters: an option byte, then the characters, 8 or 16 bits
	 * each, then the rich text runs and the phonetic data when the options say so.
	 */
	public String readUnicode(int size) {
		int options = readByte();
		// Option bit 0x08 adds a 2-byte count of rich text runs, and bit 0x04 a 4-byte size of
		// phonetic data. Both fields come before the characters, so they are read first.
		int runs = (options & 0x08) != 0 ? readShort() : 0;
		int ext = (options & 0x04) != 0 ? readInt() : 0;
		String s;
		if ((options & 0x01) != 0) {
			// Bit 0x01 means 2 bytes per character in UTF-16LE, and the count is clamped to the
			// whole characters left, so a size of 3 reads 6 bytes. Otherwise each character is 1
			// byte, read as ISO-8859-1 whatever m_charset holds.
			int n = Math.max(0, Math.min(size, available() / 2));
			s = new String(m_bBuf, m_nOffset, n * 2, StandardCharsets.UTF_16LE);
			m_nOffset += n * 2;
		} else {
			int n = Math.max(0, Math.min(size, available()));
			s = new String(m_bBuf, m_nOffset, n, StandardCharsets.ISO_8859_1);
			m_nOffset += n;
		}
		// The runs, at 4 bytes each, and the phonetic data follow the characters. They are
		// skipped, not read, which leaves m_nOffset past the whole string.
		m_nOffset += runs * 4 + ext;
		return s;
	}
}
