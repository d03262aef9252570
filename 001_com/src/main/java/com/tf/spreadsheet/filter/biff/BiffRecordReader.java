package com.tf.spreadsheet.filter.biff;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the records of a BIFF stream one at a time. A record is a 2-byte id, a 2-byte length and
 * its data; CONTINUE records that follow it are joined to it, and the places where they start are
 * kept, since a string that crosses one starts again with an option byte.
 */
public class BiffRecordReader {

	/** id of the CONTINUE record */
	public static final int CONTINUE = 0x003C;

	private final byte[] stream;

	private int streamPos;

	private int id = -1;

	private byte[] record = new byte[0];

	private int length;

	private int pos;

	/** start offsets of the joined CONTINUE records, in the record */
	private int[] continues = new int[8];

	private int continueCount;

	public BiffRecordReader(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		this.stream = out.toByteArray();
	}

	public BiffRecordReader(byte[] stream) {
		this.stream = stream;
	}

	/**
	 * Moves to the next record.
	 *
	 * @return the id of the record, or -1 at the end of the stream
	 */
	public int nextRecord() {
		if (streamPos + 4 > stream.length) {
			id = -1;
			length = 0;
			pos = 0;
			return -1;
		}
		id = LittleEndian.getUShort(stream, streamPos);
		int len = Math.min(LittleEndian.getUShort(stream, streamPos + 2), stream.length - streamPos - 4);
		int start = streamPos + 4;
		streamPos = start + len;
		continueCount = 0;
		// Joins the CONTINUE records that follow.
		int total = len;
		int p = streamPos;
		while (p + 4 <= stream.length && LittleEndian.getUShort(stream, p) == CONTINUE && id != CONTINUE) {
			total += Math.min(LittleEndian.getUShort(stream, p + 2), stream.length - p - 4);
			p += 4 + LittleEndian.getUShort(stream, p + 2);
		}
		if (record.length < total) {
			record = new byte[Math.max(total, record.length * 2)];
		}
		System.arraycopy(stream, start, record, 0, len);
		length = len;
		while (total > length) {
			int clen = Math.min(LittleEndian.getUShort(stream, streamPos + 2), stream.length - streamPos - 4);
			if (continueCount == continues.length) {
				int[] c = new int[continueCount * 2];
				System.arraycopy(continues, 0, c, 0, continueCount);
				continues = c;
			}
			continues[continueCount++] = length;
			System.arraycopy(stream, streamPos + 4, record, length, clen);
			length += clen;
			streamPos += 4 + LittleEndian.getUShort(stream, streamPos + 2);
		}
		pos = 0;
		return id;
	}

	/** @return the offset in the stream of the next record */
	public int getStreamPos() {
		return streamPos;
	}

	/** Moves to the record that starts at the given offset of the stream. */
	public void seek(int streamOffset) {
		streamPos = streamOffset;
	}

	public int getId() {
		return id;
	}

	public int getLength() {
		return length;
	}

	/** @return the data of the current record; only its first getLength() bytes belong to it */
	public byte[] getRecord() {
		return record;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public int available() {
		return length - pos;
	}

	public void skip(int n) {
		pos += n;
	}

	/** @return the next byte, 0 to 255 */
	public int readByte() {
		return record[pos++] & 0xFF;
	}

	/** @return the next 2 bytes, 0 to 65535 */
	public int readShort() {
		int v = LittleEndian.getUShort(record, pos);
		pos += 2;
		return v;
	}

	public int readInt() {
		int v = LittleEndian.getInt(record, pos);
		pos += 4;
		return v;
	}

	public double readDouble() {
		double v = Double.longBitsToDouble(LittleEndian.getLong(record, pos));
		pos += 8;
		return v;
	}

	public byte[] readBytes(int n) {
		byte[] b = new byte[n];
		System.arraycopy(record, pos, b, 0, n);
		pos += n;
		return b;
	}

	/** Reads a string with a 2-byte character count (XLUnicodeString). */
	public String readUnicodeString() {
		return readUnicodeString(readShort());
	}

	/** Reads a string with a 1-byte character count (ShortXLUnicodeString). */
	public String readShortUnicodeString() {
		return readUnicodeString(readByte());
	}

	/**
	 * Reads the option byte and the characters of a string of count characters, with the rich text
	 * runs and the phonetic data that may follow them (XLUnicodeRichExtendedString).
	 */
	public String readUnicodeString(int count) {
		int options = readByte();
		boolean wide = (options & 0x01) != 0;
		int runs = (options & 0x08) != 0 ? readShort() : 0;
		int ext = (options & 0x04) != 0 ? readInt() : 0;
		StringBuilder sb = new StringBuilder(count);
		while (sb.length() < count && pos < length) {
			int end = boundaryAfter(pos);
			int n = Math.min(count - sb.length(), (end - pos) / (wide ? 2 : 1));
			if (wide) {
				sb.append(new String(record, pos, n * 2, StandardCharsets.UTF_16LE));
				pos += n * 2;
			} else {
				sb.append(new String(record, pos, n, StandardCharsets.ISO_8859_1));
				pos += n;
			}
			if (sb.length() < count && end < length) {
				// The string goes on in a CONTINUE record, whose first byte says how it is stored.
				pos = end;
				wide = (readByte() & 0x01) != 0;
			} else if (sb.length() < count) {
				break;
			}
		}
		pos += runs * 4 + ext;
		return sb.toString();
	}

	/** @return the start of the first CONTINUE part after offset p, or the end of the record */
	private int boundaryAfter(int p) {
		for (int i = 0; i < continueCount; i++) {
			if (continues[i] > p) {
				return continues[i];
			}
		}
		return length;
	}
}
