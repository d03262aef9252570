/*
 * Reads a byte window of a shared RandomAccessFile, starting at start and running for length
 * bytes, through a 1024-byte buffer. filePos is the file offset of buffer[0], bufferPos the next
 * index in the buffer and bufferLimit its filled count, so getPosition returns an absolute file
 * offset. Sub-streams from createSubStream reuse the same file, so every seek-and-read pair is
 * synchronized on it, and close leaves the file open.
 */
package com.tf.thinkdroid.pdf.pdf;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class RandomAccessStream extends DictStream
{
  private RandomAccessFile file;
  public int start;
  /**
   * When false, reads run on past start + length to the end of the file.
   */
  private boolean bounded;
  private int length;
  private byte[] buffer = new byte[1024];
  public int filePos;
  public int bufferLimit;
  public int bufferPos;

  RandomAccessStream(RandomAccessFile file, int start, boolean bounded, int length, PDFDict dict)
  {
    super(dict);

    this.file = file;
    this.start = start;
    this.bounded = bounded;
    this.length = length;

    this.bufferLimit = 0;
    this.bufferPos = 0;
    this.filePos = this.start;
  }

  private int readFromFile(byte[] buffer, int index, int count)
  {
    // Seek and read happen under the file's lock so that another stream sharing the file cannot
    // move its pointer in between.
    synchronized (this.file) {
      try {
        this.file.seek(this.filePos);
        return this.file.read(buffer, 0, count);
      }
      catch (IOException ioe)
      {
        throw new PDFIOException(ioe.getMessage());
      }
    }
  }
  /**
   * Example: with start 100 and length 1500, filePos reaches 1124 after the first window, and the
   * next fill asks only for the remaining 476 bytes.
   */
  private boolean fillBuffer() { this.filePos += this.bufferLimit;
    int count = 0;
    this.bufferLimit = 0;
    this.bufferPos = 0;
    if ((this.bounded) && (this.filePos >= this.start + this.length)) {
      return false;
    }

    int i = 1024;
    if ((this.bounded) && (this.filePos + 1024 >= this.start + this.length)) {
      i = this.start + this.length - this.filePos;
    }
    count = readFromFile(this.buffer, 0, i);
    if (count == -1) {
      return false;
    }

    this.bufferLimit += count;
    return this.bufferPos < this.bufferLimit;
  }

  final int getStart()
  {
    return this.start;
  }

  /**
   * Reads the whole window in one pass, ignoring bounded and the current position; it loops
   * because read may return fewer bytes than asked.
   */
  final byte[] readAll() {
    byte[] b = new byte[this.length];
    int total = 0;
    synchronized (this.file) {
      try {
        this.file.seek(this.start);
        for (int count; total < this.length && (count = this.file.read(b, total, this.length - total)) > 0; total += count) {
        }
      }
      catch (IOException ioe)
      {
        throw new PDFIOException(ioe.getMessage());
      }
    }
    // a stream cut short by the end of the file gives the bytes that are there
    return total < this.length ? java.util.Arrays.copyOf(b, total) : b;
  }

  public final int read(byte[] buf, int off, int len) {
    int bytesRead = 0;
    boolean eof = false;

    while ((bytesRead < len) && (!eof)) {
      if (this.bufferPos >= this.bufferLimit)
        eof = !fillBuffer();
      if (this.bufferPos < this.bufferLimit) {
        int n = Math.min(len - bytesRead, this.bufferLimit - this.bufferPos);

        System.arraycopy(this.buffer, this.bufferPos, buf, off, n);
        bytesRead += n;
        this.bufferPos += n;
        off += n;
      }
    }
    if (bytesRead > 0) {
      return bytesRead;
    }
    return len == 0 ? bytesRead : -1;
  }

  /**
   * Reads one line into line and returns its length, or -1 when already at the end; LF, CR and CR
   * LF all end a line and are not stored. At most 1024 chars are stored, so line must hold that
   * many; a longer line is consumed in full but reported as 1024.
   */
  final int readLine(char[] line) {
    boolean eof = false;
    if (this.bufferPos >= this.bufferLimit) {
      eof = !fillBuffer();
    }

    if (eof)
    {
      return -1;
    }

    boolean done = false;
    int i = 0;
    while (!done) {
      int ch = -1;
      if ((this.bufferPos >= this.bufferLimit) && (!fillBuffer()))
        done = true;
      else
        ch = this.buffer[(this.bufferPos++)] & 0xFF;
      if ((ch == -1) || (ch == 10))
        done = true;
      else if (ch == 13) {
        // After a CR the next byte is only peeked, and it is consumed only if it is LF.
        ch = -1;
        if ((this.bufferPos >= this.bufferLimit) && (!fillBuffer()))
          done = true;
        else {
          ch = this.buffer[this.bufferPos] & 0xFF;
        }
        if (ch == 10)
          this.bufferPos += 1;
        done = true;
      }
      else if (i < 1024) {
        line[i] = ((char)ch);
        i++;
      } else {
        i++;
      }
    }

    if (i < 1024) {
      return i;
    }
    return 1024;
  }

  final PdfInput createSubStream(int pos, boolean bounded, int len, PDFDict dict)
  {
    return new RandomAccessStream(this.file, pos, bounded, len, dict);
  }

  /**
   * Nothing to release, because the file is shared with sub-streams.
   */
  public final void close() {
  }

  public final void rewind()
  {
    this.bufferLimit = 0;
    this.bufferPos = 0;
    this.filePos = this.start;
  }

  /**
   * Moves the window start forward by count and shortens the window by the same amount, so reading
   * restarts at the new start.
   */
  final void skip(int count)
  {
    this.start += count;
    this.length -= count;

    this.bufferLimit = 0;
    this.bufferPos = 0;
    this.filePos = this.start;
  }

  /**
   * A negative whence counts n back from the end of the window, clamped at 0: start 100, length
   * 500 and n 20 give offset 580. Otherwise n is an absolute file offset. A target inside the
   * current buffer only moves bufferPos; any other target drops the buffer.
   */
  final void setPosition(int n, int whence) {
    if (whence < 0) {
      n = this.start + this.length - n;
      if (n < 0)
        n = 0;
    }
    if ((n >= this.filePos) && (n < this.filePos + this.bufferLimit)) {
      this.bufferPos = (n - this.filePos);
    } else {
      this.filePos = n;
      this.bufferLimit = 0;
      this.bufferPos = 0;
    }
  }

  final int readByte() {
    if ((this.bufferPos >= this.bufferLimit) && (!fillBuffer())) {
      return -1;
    }
    return this.buffer[(this.bufferPos++)] & 0xFF;
  }

  /**
   * Works like readByte but leaves bufferPos where it is.
   */
  final int peekByte()
  {
    if ((this.bufferPos >= this.bufferLimit) && (!fillBuffer())) {
      return -1;
    }
    return this.buffer[this.bufferPos] & 0xFF;
  }

  final int getPosition()
  {
    return this.filePos + this.bufferPos;
  }

  final int getLength()
  {
    return this.length;
  }
}
