/*
 * Decodes an LZW stream. fillBuffer shifts source bytes into a bit buffer, cuts off codes of
 * codeSize bits (9 to 12), and expands each code into outBuffer through the prefix/suffix table;
 * readByte, peekByte and readRaw then hand out that output one byte at a time. Code 256 clears the
 * table, and code 257 or the end of the source ends the stream. When a predictor is set, readByte
 * and peekByte go through it, while readRaw always returns the decoded bytes directly. rewind
 * restarts the source and resets both the bit state and the table.
 */
package com.tf.thinkdroid.pdf.pdf;

final class LzwDecoder extends FilterStream {

  /**
   * Indexed by code: length is the string's length, prefix is the code for the string minus its
   * last byte, and suffix is that last byte. 4097 slots cover codes 0 to 4096.
   */
  private static final class CodeTable {
    int[] length = new int[4097];
    int[] prefix = new int[4097];
    byte[] suffix = new byte[4097];

    private CodeTable() {
    }
  }

  private CodeTable table = new CodeTable();

  /**
   * Holds the expansion of the latest code; outPos..outLength is the part not yet read.
   */
  private byte[] outBuffer = new byte[4097];

  private int outPos;

  private int outLength;

  private int bitBuffer;

  private int bitCount;

  private Predictor predictor;

  /**
   * Moves each code-width switch earlier by this amount: with 1, the width becomes 10 bits once
   * nextCode reaches 511 rather than 512.
   */
  private int earlyChange;

  private int codeSize;

  private int nextCode;

  private int prevCode;

  private byte firstChar;

  /**
   * The first code after a clear adds no table entry, because there is no previous code to extend.
   */
  private boolean justCleared;

  private boolean eof;

  private boolean fillBuffer() {
    for (;;) {
      int raw = -1;
      // Shifts in one byte at a time until a whole code is available; when the source runs out,
      // the stream ends and any leftover bits are dropped.
      if (bitCount < codeSize) {
        raw = -1;
        int n = source.readByte();
        if (n == -1) {
          break;
        } else {
          bitBuffer = bitBuffer << 8 | n & 0xff;
          bitCount += 8;
          continue;
        }
      } else {
        // Takes the oldest codeSize unread bits: with bitCount 16 and codeSize 9, it shifts right
        // by 7 and masks with 0x1FF.
        raw = bitBuffer >>> bitCount - codeSize & (1 << codeSize) - 1;
        bitCount -= codeSize;
      }

      if (raw == -1 || raw == 257) {
        break;
      } else if (raw == 256) {
        resetTable();
      } else {
        // The table is full and no clear code has come, so it resets rather than writing past the
        // arrays.
        if (nextCode >= 4097) {
          PdfLog.logError(getPosition(), "Bad LZW stream - expected clear-table code");
          resetTable();
        }

        // The length of the entry added below is the previous string's length plus one; it is read
        // before outLength is overwritten.
        int n = outLength + 1;
        if (raw < 256) {
          outBuffer[0] = (byte) raw;
          outLength = 1;
        } else if (raw < nextCode) {
          outLength = table.length[raw];
          int len = outLength - 1;
          int temp = raw;
          while (len > 0) {
            outBuffer[len] = table.suffix[temp];
            temp = table.prefix[temp];
            len--;
          }

          outBuffer[0] = (byte) temp;
        } else if (raw == nextCode) {
          outBuffer[outLength] = firstChar;
          outLength++;
        } else {
          PdfLog.logError(getPosition(), "Bad LZW stream - unexpected code");
          eof = true;
          return false;
        }

        // The new entry is the previous string plus the first byte of the current one.
        firstChar = outBuffer[0];
        if (justCleared) {
          justCleared = false;
        } else {
          table.length[nextCode] = n;
          table.prefix[nextCode] = prevCode;
          table.suffix[nextCode] = firstChar;
          nextCode++;
          // Widens the codes in time for the next code to fit: with earlyChange 0, nextCode 1024
          // switches to 11 bits.
          if (nextCode + earlyChange == 512) {
            codeSize = 10;
          } else if (nextCode + earlyChange == 1024) {
            codeSize = 11;
          } else if (nextCode + earlyChange == 2048) {
            codeSize = 12;
          }
        }

        prevCode = raw;
        outPos = 0;
        return true;
      }
    }

    eof = true;
    return false;
  }

  private void resetTable() {
    nextCode = 258;
    codeSize = 9;
    outLength = 0;
    outPos = 0;
    justCleared = true;
  }

  @Override
  public final void rewind() {
    source.rewind();

    eof = false;
    bitCount = 0;
    resetTable();
  }
  
  LzwDecoder(PdfInput input, int predictor, int colors, int bitsPerComponent, 
		  int columns, int earlyChangeValue) {
    super(input);
    
    // Predictor value 1 means none; a predictor whose parameters fail validation is dropped, and
    // raw output is used instead.
    if (predictor != 1) {
      this.predictor = new Predictor(this, predictor, colors, bitsPerComponent, columns);
      if (!this.predictor.valid) {
        this.predictor = null;
      }
    } else {
      this.predictor = null;
    }
    
    this.earlyChange = earlyChangeValue;
    eof = false;
    bitCount = 0;
    resetTable();
  }

  @Override
  final int readByte() {
    if (predictor != null) {
      return predictor.readByte();
    }

    if (eof) {
      return -1;
    } else if (outPos >= outLength) {
      if (!fillBuffer()) {
        return -1;
      }
    }

    return outBuffer[outPos++] & 0xff;
  }

  @Override
  final int peekByte() {
    if (predictor != null) {
      return predictor.peekByte();
    }

    if (eof) {
      return -1;
    } else if (outPos >= outLength) {
      if (!fillBuffer()) {
        return -1;
      }
    }

    // Unlike readByte, this leaves outPos where it is.
    return outBuffer[outPos] & 0xff;
  }

  @Override
  final int readRaw() {
    if (eof) {
      return -1;
    } else if (outPos >= outLength) {
      if (!fillBuffer()) {
        return -1;
      }
    }
    return outBuffer[outPos++] & 0xff;
  }
}
