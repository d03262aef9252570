/*
 * Inflates zlib-compressed PDF stream data from a wrapped source, optionally undoing a row
 * predictor. It can be fed in two ways. With open and then readBuffered, it pulls the source in
 * 10240-byte chunks, serves decoded bytes through a 1024-byte window, and re-inflates from the
 * start when an earlier offset is needed. With rewind, it loads the whole compressed source into
 * memory, and read, readRaw and peekByte inflate from that directly. One of open or rewind must
 * run before any read, because the Inflater is created only there.
 */
package com.tf.thinkdroid.pdf.pdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class FlateDecodeStream extends FilterStream
{
  /**
   * Compressed bytes already passed to the inflater, out of sourceLength in total.
   */
  int sourceConsumed;
  int sourceLength;
  int bufferSize;
  byte[] inputBuffer;
  Inflater inflater;
  int chunkLength;
  /**
   * Decoded bytes produced since the inflater was last reset, including the ones thrown away while
   * skipping.
   */
  private int inflated;
  int predictor;
  int colors;
  int bitsPerComponent;
  int columns;
  /** The predictor of the decoded rows (null for none): readByte and peekByte undo it, read gives the rows still predicted. */
  Predictor params;
  /**
   * One byte inflated by peekByte and held back so that the next readRaw returns it first.
   */
  boolean hasPending = false;
  int pendingByte;
  /**
   * Set by open when it is given a positive limit; decoded output then stops at that many bytes.
   */
  private boolean hasLimit = false;
  private int limit = 0;
  /**
   * Decoded offset of decodeBuffer[0]; readPos indexes into that window and validLength counts its
   * filled bytes.
   */
  public int outPos;
  private byte[] decodeBuffer = new byte[1024];
  public int readPos;
  public int validLength;

  FlateDecodeStream(PdfInput d, int predictor, int colors, int bitsPerComponent, int columns) {
    super(d);

    this.predictor = predictor;
    this.colors = colors;
    this.bitsPerComponent = bitsPerComponent;
    this.columns = columns;
    // A predictor of 1 means none; an invalid Predictor is dropped, and bytes then pass through
    // unchanged.
    if (predictor != 1) {
      this.params = new Predictor(this, predictor, colors, bitsPerComponent, columns);
      if (!this.params.valid) {
        this.params = null;
      }
    }
  }

  /**
   * Brings the inflater to decoded offset outPos and fills b from there, returning the bytes
   * received. The result is 0 when the compressed data ends before outPos is reached, and -1 when
   * a restart finds the source empty.
   */
  private int inflateInto(byte[] b, int off, int len) throws IOException
  {
    int n;
    // Restart from the beginning of the source when seeking backwards
    if (this.inflated > this.outPos)
    {
      this.sourceConsumed = 0;
      this.source.rewind();
      this.chunkLength = Math.min(this.sourceLength - this.sourceConsumed, this.bufferSize);

      n = this.source.read(this.inputBuffer, 0, this.chunkLength);
      if (n <= 0) {
        return -1;
      }
      this.chunkLength = n;
      this.sourceConsumed += this.chunkLength;

      // Reset discards the inflater's progress so decoding begins again at decoded offset 0,
      // matching inflated = 0 below.
      this.inflater.reset();
      this.inflater.setInput(this.inputBuffer, 0, this.chunkLength);
      this.inflated = 0;
    }

    byte[] skipBuffer;
    // Discard inflated output up to the requested position
    if (this.inflated < this.outPos)
    {
      skipBuffer = new byte[1024];
      // Each pass asks for at most 1024 bytes. It refills the input only while short of outPos,
      // the inflater needs input and compressed data remains.
      while (this.inflated < this.outPos) {
        n = Math.min(1024, this.outPos - this.inflated);
        try {
          int count = this.inflater.inflate(skipBuffer, 0, n);
          if ((count == 0) && (this.inflater.finished())) {
            break;
          }
          this.inflated += count;
          if ((this.inflated < this.outPos) && (this.inflater.needsInput()) && (this.sourceConsumed < this.sourceLength)) {
            this.chunkLength = Math.min(this.sourceLength - this.sourceConsumed, this.bufferSize);

            int got = this.source.read(this.inputBuffer, 0, this.chunkLength);
            if (got <= 0)
            {
              break;
            }
            this.sourceConsumed += got;

            this.inflater.setInput(this.inputBuffer, 0, got);
          }
        }
        catch (DataFormatException e) {
          throw new IOException("Invalid flate stream.");
        }
      }

    }

    if (this.inflated == this.outPos) {
      int received = 0;
      while (received < len) {
        try {
          int count = this.inflater.inflate(b, off + received, len - received);
          if ((count == 0) && (this.inflater.finished())) {
            break;
          }
          received += count;
          this.inflated += count;
          // Input is topped up chunk by chunk; once the source is used up or returns nothing, the
          // bytes received so far are returned.
          if ((received < len) && (this.inflater.needsInput())) {
            if (this.sourceConsumed < this.sourceLength) {
              this.chunkLength = Math.min(this.sourceLength - this.sourceConsumed, this.bufferSize);

              int got = this.source.read(this.inputBuffer, 0, this.chunkLength);
              if (got <= 0)
              {
                break;
              }
              this.sourceConsumed += got;

              this.inflater.setInput(this.inputBuffer, 0, got);
            }
            else
            {
              break;
            }
          }
        }
        catch (DataFormatException e) {
          throw new IOException("Invalid flate stream.");
        }
      }
      return received;
    }

    return 0; } 
  /**
   * Advances outPos past the window just used and decodes the next one; for example, a limit of
   * 2500 with outPos 2048 asks for only 452 bytes. It returns false at the limit, at the end of
   * the source or on a corrupt stream, and callers treat all of these as end of data.
   */
  private boolean fillBuffer() { this.outPos += this.validLength;
    int count = 0;
    this.validLength = 0;
    this.readPos = 0;

    if ((this.hasLimit) && (this.outPos >= this.limit)) {
      return false;
    }

    int i = 1024;
    if ((this.hasLimit) && (this.outPos + 1024 >= this.limit)) {
      i = this.limit - this.outPos;
    }
    try
    {
      count = inflateInto(this.decodeBuffer, 0, i);
      if (count == -1)
        return false;
    }
    catch (IOException e)
    {
      return false;
    }

    this.validLength += count;
    return this.readPos < this.validLength;
  }

  /**
   * Inflates from the inflater's current input into b until len bytes are read, the stream
   * finishes or a call yields nothing.
   */
  public final int read(byte[] b, int off, int len) {
    int received = 0;
    while ((received < len) && (!this.inflater.finished())) {
      try {
        int count = this.inflater.inflate(b, off + received, len - received);
        if (count == 0) {
          break;
        }
        received += count;
      }
      catch (DataFormatException e) {
        // sneakyThrow lets the checked IOException escape even though read declares no exception.
        throw FlateDecodeStream.<RuntimeException>sneakyThrow(new IOException("Invalid flate stream."));
      }
    }
    return received;
  }

  public final void rewind()
  {
    // A held peek byte belongs to the old position and is dropped.
    this.hasPending = false;
    PdfInput d = this.source;
    byte[] b;
    // All compressed data is collected into one array: the two known source types are read in a
    // single call, any other source byte by byte, and the source is then closed.
    if ((d instanceof RandomAccessStream)) {
      RandomAccessStream r = (RandomAccessStream)d;
      r.rewind();
      b = r.readAll();
      r.close();
    }
    else if ((d instanceof ByteInput)) {
      ByteInput r = (ByteInput)d;
      r.rewind();
      b = r.readAll();
      r.close();
    }
    else
    {
      d.rewind();
      ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
      int ch;
      while ((ch = d.readByte()) != -1) {
        bos.write((byte)ch);
      }

      d.close();
      b = bos.toByteArray();
    }

    // The new Inflater receives every compressed byte at once, so reads after rewind never need
    // more input from the source.
    this.inflater = new Inflater();
    this.inflater.setInput(b);
    // A Predictor in use is rebuilt from the same parameters to match the restarted inflater.
    if (this.params != null) {
      this.params = new Predictor(this, this.predictor, this.colors, this.bitsPerComponent, this.columns);
    }
  }

  /**
   * Resets decoding to offset 0, loads a first compressed chunk of at most 10240 bytes and creates
   * the inflater. It returns false when the source yields nothing or the read fails. A limit of 0
   * or less sets no cap.
   */
  public final boolean open(int limit) {
    this.inflated = 0;
    if (limit > 0) {
      this.hasLimit = true;
      this.limit = limit;
    }
    this.bufferSize = 10240;
    this.inputBuffer = new byte[this.bufferSize];

    this.sourceConsumed = 0;
    this.source.rewind();
    this.sourceLength = this.source.getLength();
    this.chunkLength = Math.min(this.sourceLength - this.sourceConsumed, this.bufferSize);

    int n;
    try {
      n = this.source.read(this.inputBuffer, 0, this.chunkLength);
    } catch (IOException e) {
      return false;
    }
    if (n > 0) {
      this.chunkLength = n;
      this.sourceConsumed += this.chunkLength;
      this.inflater = new Inflater();
      this.inflater.setInput(this.inputBuffer, 0, this.chunkLength);
      return true;
    }

    return false;
  }

  final int readByte()
  {
    // with a predictor, the rows are undone from the inflated bytes that readRaw gives
    if (this.params != null) {
      return this.params.readByte();
    }
    return readRaw();
  }

  /**
   * Returns the held peek byte if there is one, otherwise inflates a single byte; -1 means the
   * stream finished or the data is corrupt.
   */
  @Override
  final int readRaw()
  {
    if (this.hasPending) {
      this.hasPending = false;
      return this.pendingByte & 0xFF;
    }
    byte[] b = new byte[1];
    int received = 0;
    while ((received <= 0) && (!this.inflater.finished())) {
      try {
        received = this.inflater.inflate(b);
        if (received > 0) {
          return b[0] & 0xFF;
        }
      } catch (DataFormatException e) {
        break;
      }
    }
    return -1;
  }

  /**
   * Copies decoded bytes out of the window, refilling it through fillBuffer as it empties; it
   * returns -1 only when nothing could be read for a non-zero len.
   */
  public final int readBuffered(byte[] buf, int off, int len) {
    int bytesRead = 0;
    boolean eof = false;

    while ((bytesRead < len) && (!eof)) {
      if (this.readPos >= this.validLength)
        eof = !fillBuffer();
      if (this.readPos < this.validLength) {
        int n = Math.min(len - bytesRead, this.validLength - this.readPos);
        System.arraycopy(this.decodeBuffer, this.readPos, buf, off, n);

        bytesRead += n;
        this.readPos += n;
        off += n;
      }
    }
    if (bytesRead > 0) {
      return bytesRead;
    }
    return len == 0 ? bytesRead : -1;
  }

  /**
   * Without a predictor, inflates one byte and keeps it in pendingByte so that readRaw returns the
   * same byte next.
   */
  final int peekByte()
  {
    if (this.params != null) {
      return this.params.peekByte();
    }
    if (this.hasPending) {
      return this.pendingByte & 0xFF;
    }
    int received = 0;
    byte[] b = new byte[1];
    while ((received <= 0) && (!this.inflater.finished())) {
      try {
        received = this.inflater.inflate(b);
        if (received > 0) {
          this.pendingByte = b[0];
          this.hasPending = true;
          return b[0] & 0xFF;
        }
      } catch (DataFormatException e) {
        break;
      }
    }
    return -1;
  }

  public final void close()
  {
    super.close();
    // end frees the Inflater's native memory; setting the field to null keeps a second close from
    // ending it again.
    if (this.inflater != null) {
      this.inflater.end();
    }
    this.inflater = null;
  }

  // Throws a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the compiler accepts the caller's RuntimeException
    // type while the actual IOException is what gets thrown.
    throw (T) thrown;
  }
}
