/*
 * Serializes values into a growable little-endian byte array and reads them back. Writes append at
 * count and grow the array, while reads advance position independently, so one instance can be
 * filled and then read from position 0. toByteArray copies out exactly count bytes.
 */
package com.tf.spreadsheet.doc.format.parser;

/**
 * A little-endian byte buffer: writes append at count (growing the buffer), reads go from
 * position.
 */
public class ByteReadWriter {
   public byte[] buffer;
   public int position;
   /** the number of bytes written */
   public int count;

   public ByteReadWriter() {
      this(32);
   }

   public ByteReadWriter(int capacity) {
      this.buffer = new byte[capacity];
   }

   /**
    * Wraps the given array without copying it and treats all of its bytes as already written, so
    * new writes append after them.
    */
   public ByteReadWriter(byte[] buffer) {
      this.buffer = buffer;
      this.count = buffer == null ? 0 : buffer.length;
   }

   /** Makes room for n more bytes at the end. */
   public final void ensureCapacity(int n) {
      // Grows to double the length or to exactly the space needed, whichever is larger: length 32
      // with count 30 and a 4-byte write gives 64.
      if (count + n > buffer.length) {
         byte[] b = new byte[Math.max(buffer.length * 2, count + n)];
         System.arraycopy(buffer, 0, b, 0, count);
         buffer = b;
      }
   }

   /**
    * Reads check position against neither count nor each other; only the array's end stops them,
    * with ArrayIndexOutOfBoundsException.
    */
   public final byte readByte() {
      return buffer[position++];
   }

   public final int readUnsignedByte() {
      return buffer[position++] & 0xff;
   }

   public final short readShort() {
      // The high byte is not masked, so its sign carries into the short: bytes FF 7F read as
      // 0x7FFF, and bytes 00 80 as -32768.
      short s = (short) ((buffer[position] & 0xff) | (buffer[position + 1] << 8));
      position += 2;
      return s;
   }

   public final int readUnsignedShort() {
      return readShort() & 0xffff;
   }

   public final int readInt() {
      int i = (buffer[position] & 0xff) | (buffer[position + 1] & 0xff) << 8
            | (buffer[position + 2] & 0xff) << 16 | (buffer[position + 3] & 0xff) << 24;
      position += 4;
      return i;
   }

   public double readDouble() {
      // The low word comes first, matching the order writeDouble uses.
      long lo = readInt() & 0xFFFFFFFFL;
      long hi = readInt() & 0xFFFFFFFFL;
      return Double.longBitsToDouble(lo | hi << 32);
   }

   public final void skip(int n) {
      position += n;
   }

   public final void writeByte(byte b) {
      ensureCapacity(1);
      buffer[count++] = b;
   }

   public final void writeShort(short s) {
      ensureCapacity(2);
      buffer[count++] = (byte) s;
      buffer[count++] = (byte) (s >> 8);
   }

   public final void writeInt(int i) {
      ensureCapacity(4);
      buffer[count++] = (byte) i;
      buffer[count++] = (byte) (i >> 8);
      buffer[count++] = (byte) (i >> 16);
      buffer[count++] = (byte) (i >> 24);
   }

   public final void writeDouble(double d) {
      // The low 32 bits are written first, then the high 32, so the eight bytes follow the
      // double's little-endian layout.
      long l = Double.doubleToRawLongBits(d);
      writeInt((int) l);
      writeInt((int) (l >> 32));
   }

   public final void writeBytes(byte[] b) {
      ensureCapacity(b.length);
      System.arraycopy(b, 0, buffer, count, b.length);
      count += b.length;
   }

   /**
    * Writes a row or column of a reference as a flagged int: bit 31 set for a relative
    * reference, bit 30 set for a negative value (a relative offset above or left of the cell).
    */
   public final void writeReference(int value, boolean relative) {
      // The value keeps its low 30 bits. -3 as a relative reference gives 0x3FFFFFFD, then bits 30
      // and 31 make it 0xFFFFFFFD; 5 as an absolute reference stays 0x00000005.
      int v = value & 0x3fffffff;
      if (value < 0) {
         v |= 0x40000000;
      }
      if (relative) {
         v |= 0x80000000;
      }
      writeInt(v);
   }

   /** The bytes written, as a new array. */
   public final byte[] toByteArray() {
      // Copies only the written bytes, whatever position a read has reached.
      byte[] b = new byte[count];
      System.arraycopy(buffer, 0, b, 0, count);
      return b;
   }
}
