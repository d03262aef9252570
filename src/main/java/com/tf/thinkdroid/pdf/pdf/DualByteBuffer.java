/*
 * Holds two byte arrays of the same fixed length, a value and a mark per position, that are always
 * set, zeroed and copied together.
 */
package com.tf.thinkdroid.pdf.pdf;

import java.util.Arrays;

public final class DualByteBuffer {

  int size;

  byte[] values;

  byte[] marks;

  DualByteBuffer(int size) {
    this.size = size;
    values = new byte[this.size];
    marks = new byte[this.size];
    clear();
  }

  /**
   * Allocates new arrays, so later changes to the copy do not reach this buffer.
   */
  final DualByteBuffer copy() {
    DualByteBuffer buffer = new DualByteBuffer(size);
    System.arraycopy(values, 0, buffer.values, 0, size);
    System.arraycopy(marks, 0, buffer.marks, 0, size);
    return buffer;
  }

  /**
   * Both ints are narrowed to their low 8 bits: a value of 300 is stored as 44.
   */
  final void setEntry(int position, int value, int mark) {
    values[position] = (byte) value;
    marks[position] = (byte) mark;
  }

  /**
   * Copies this buffer's size entries; if the source arrays are shorter, arraycopy throws.
   */
  final void copyFrom(DualByteBuffer buffer) {
    System.arraycopy(buffer.values, 0, values, 0, size);
    System.arraycopy(buffer.marks, 0, marks, 0, size);
  }

  final void clear() {
    Arrays.fill(values, (byte) 0);
    Arrays.fill(marks, (byte) 0);
  }
}
