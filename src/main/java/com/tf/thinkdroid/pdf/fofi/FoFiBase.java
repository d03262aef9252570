/*
 * Holds font-file bytes in a window and reads big-endian unsigned and signed values, strings and
 * chars at absolute file positions. The bytes come from an array, a whole file, or a PDF stream
 * via loadStream, which either loads everything or keeps only windowSize bytes over a
 * RandomAccessStream or FlateDecodeStream. Each read helper checks that its bytes lie in
 * [bufferStart, bufferEnd) and otherwise calls loadRange, which slides the window over the stream
 * field or throws FoFiBoundsException. The public glyph and metric fields are not touched here.
 */
package com.tf.thinkdroid.pdf.fofi;

import android.graphics.Path;

import com.tf.thinkdroid.pdf.pdf.FlateDecodeStream;
import com.tf.thinkdroid.pdf.pdf.PdfLog;
import com.tf.thinkdroid.pdf.pdf.PdfInput;
import com.tf.thinkdroid.pdf.pdf.RandomAccessStream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public abstract class FoFiBase
{

    /**
     * Only stores the stream; buffer stays null until loadStream fills it, and later window
     * refills read from this stream.
     */
    public FoFiBase(PdfInput pdfstream)
    {
        stream = pdfstream;
    }

    /**
     * Treats the first size bytes of data as the whole window starting at position 0; length stays
     * 0 and stream stays null, so any read outside [0, size) reaches loadRange and throws
     * FoFiBoundsException.
     */
    FoFiBase(byte data[], int size)
    {
        buffer = data;
        bufferStart = 0;
        bufferEnd = bufferStart + size;
        windowSize = size;
    }

    /**
     * Reads the whole stream from its start into an exactly sized array; a null stream is logged
     * and gives null, and a failing reset or read also gives null.
     */
    public static byte[] readStream(PdfInput pdfstream)
    {
        if (pdfstream == null)
        {
            PdfLog.logError(-1, "Embedded font file is not a stream");
            return null;
        }
        int readSize = 30000;
        int capacity = 30000;
        int total = 0;
        byte data[] = new byte[capacity];
        // Tracks the grown buffer; a failed read returns null
        byte partial[] = null;
        try
        {
            pdfstream.reset();
        }
        catch(IOException e)
        {
            return null;
        }
        while(true) {
            int count;
            try {
                // Each read asks for exactly the free space left: 30000 bytes first, then after
                // doubling to 60000 the next 30000, then 60000 more once the array is 120000.
                count = pdfstream.read(data, total, readSize);
            } catch(IOException e)
            {
                return null;
            }
            if (count > 0)
                total += count;
            // A short read marks the end: for a 45000-byte stream the first read fills 30000, the
            // array grows to 60000, and the second read returns 15000, so 45000 bytes are copied
            // out. A count of -1 or 0 adds nothing, so a stream of exactly 30000 bytes ends on the
            // second read.
            if (count < readSize) {
                byte result[] = new byte[total];
                System.arraycopy(data, 0, result, 0, total);
                pdfstream.close();
                return result;
            }
            int newCapacity = capacity + capacity;
            byte grown[] = new byte[newCapacity];
            System.arraycopy(data, 0, grown, 0, total);
            data = grown;
            partial = data;
            readSize = capacity;
            capacity = newCapacity;
        }
    }

    /**
     * Reads the whole file into an array sized from its length; a missing or unreadable file gives
     * null instead of an exception.
     */
    public static byte[] readFile(String path)
    {
        byte data[];
        try
        {
            RandomAccessFile randomaccessfile = new RandomAccessFile(path, "r");
            data = new byte[(int)randomaccessfile.length()];
            randomaccessfile.readFully(data);
            randomaccessfile.close();
            return data;
        }
        catch(FileNotFoundException filenotfoundexception)
        {
            return null;
        }
        catch(IOException ioexception)
        {
            return null;
        }
    }

    /**
     * Defaults: setGlyphIndex does nothing and isValid reports false unless overridden.
     */
    public void setGlyphIndex(int i)
    {
    }

    public boolean isValid()
    {
        return false;
    }

    /**
     * Number of bytes currently held in the window, not the total font length.
     */
    public final int getBufferedLength()
    {
        return bufferEnd - bufferStart;
    }

    /**
     * Combines size bytes big-endian: bytes 01 02 03 at pos give 0x010203; with size 4 and the top
     * bit set, the int result is negative.
     */
    final int readUnsigned(int pos, int size)
        throws FoFiBoundsException
    {
        if(pos < bufferStart || pos + size > bufferEnd)
            loadRange(pos, size);
        int value = 0;
        int start = pos - bufferStart;
        for(int b = 0; b < size; b++)
        {
            value <<= 8;
            value += buffer[start + b] & 0xff;
        }

        return value;
    }

    final int readUnsignedByte(int pos)
        throws FoFiBoundsException
    {
        if(pos < bufferStart || pos >= bufferEnd)
            loadRange(pos, 1);
        return buffer[pos - bufferStart] & 0xff;
    }

    /**
     * Sign-extends: byte 0xF0 reads as 240, has bit 0x80 set, and becomes -16.
     */
    final int readSignedByte(int pos)
        throws FoFiBoundsException
    {
        if(pos < bufferStart || pos >= bufferEnd)
            loadRange(pos, 1);
        int value;
        if(((value = buffer[pos - bufferStart] & 0xff) & 0x80) != 0)
            value |= 0xffffff00;
        return value;
    }

    final int readUnsignedShort(int pos)
        throws FoFiBoundsException
    {
        // The window must hold both pos and pos + 1, so pos + 1 >= bufferEnd triggers a two-byte
        // load.
        if(pos < bufferStart || pos + 1 >= bufferEnd)
            loadRange(pos, 2);
        return (buffer[pos - bufferStart] & 0xff) << 8 | buffer[(pos - bufferStart) + 1] & 0xff;
    }

    /**
     * Sign-extends a 16-bit value: bytes FF FE give 0xFFFE, which becomes -2.
     */
    final int readSignedShort(int pos)
        throws FoFiBoundsException
    {
        if(pos < bufferStart || pos + 1 >= bufferEnd)
            loadRange(pos, 2);
        int value;
        if(((value = (buffer[pos - bufferStart] & 0xff) << 8 | buffer[(pos - bufferStart) + 1] & 0xff) & 0x8000) != 0)
            value |= 0xffff0000;
        return value;
    }

    /**
     * Four bytes big-endian with no widening, so 80 00 00 00 reads as Integer.MIN_VALUE.
     */
    final int readInt(int pos)
        throws FoFiBoundsException
    {
        if(pos < bufferStart || pos + 3 >= bufferEnd)
            loadRange(pos, 4);
        int value = 0;
        int start = pos - bufferStart;
        value = value << 8 | buffer[start] & 0xff;
        value = value << 8 | buffer[start + 1] & 0xff;
        value = value << 8 | buffer[start + 2] & 0xff;
        value = value << 8 | buffer[start + 3] & 0xff;
        return value;
    }

    /**
     * Each byte becomes one char from 0 to 255, so no charset decoding is applied.
     */
    final String readString(int pos, int size)
        throws FoFiBoundsException
    {
        if(pos < bufferStart || pos + size > bufferEnd)
            loadRange(pos, size);
        StringBuffer stringbuffer = new StringBuffer();
        int start = pos - bufferStart;
        for(int n = 0; n < size; n++)
            stringbuffer.append((char)(buffer[start + n] & 0xff));

        return stringbuffer.toString();
    }

    /**
     * The pos + size < pos test catches int overflow from a huge size; ranges that pass every test
     * are left as they are, and the rest go to loadRange, which loads them or throws.
     */
    final void checkRange(int pos, int size)
        throws FoFiBoundsException
    {
        if(pos < 0 || pos + size < pos || pos + size > bufferEnd)
            loadRange(pos, size);
    }

    final char readChar(int pos)
        throws FoFiBoundsException
    {
        if(pos < bufferStart || pos >= bufferEnd)
            loadRange(pos, 1);
        return (char)(buffer[pos - bufferStart] & 0xff);
    }

    /**
     * Fills the window from a PDF stream and returns whether data was loaded. Windowed modes are
     * tried only for FontFile objects with a usable /Length1; every failure there falls through to
     * reading the whole stream.
     */
    final boolean loadStream(PdfInput pdfstream)
    {
        if(pdfstream == null)
        {
            PdfLog.logError(-1, "Embedded font file is not a stream");
            return false;
        }
        if(this instanceof FontFile)
        {
            Object value = pdfstream.getDict().getResolved("/Length1");
            if(value instanceof Integer && ((Integer)value).intValue() >= 0)
            {
                int length1 = ((Integer)value).intValue();
                try
                {
                    if(pdfstream instanceof RandomAccessStream)
                    {
                        windowSize = 10000;
                        // Below this length threshold the window covers the whole declared font;
                        // above it only 10000 bytes are held, and loadRange refills on demand.
                        if(length1 < 0x249f0)
                            windowSize = length1;
                        buffer = new byte[windowSize];
                        pdfstream.reset();
                        if(pdfstream.read(buffer, 0, windowSize) == windowSize)
                        {
                            bufferStart = 0;
                            bufferEnd = windowSize;
                            length = length1;
                            // When the window is the whole declared length, one more readable byte
                            // means the stream is longer than /Length1, so the method falls
                            // through to the full read.
                            if(windowSize != length1 || pdfstream.read(new byte[1], 0, 1) <= 0)
                                return true;
                        }
                        buffer = null;
                        pdfstream.close();
                    }
                    else if(pdfstream instanceof FlateDecodeStream && pdfstream.getBaseStream() instanceof RandomAccessStream)
                    {
                        windowSize = 10000;
                        if(length1 < 0x7a120)
                            windowSize = length1;
                        buffer = new byte[windowSize];
                        FlateDecodeStream flatedecodestream = (FlateDecodeStream)pdfstream;
                        try
                        {
                            // Succeeds only when open(length1) returns true and the first window
                            // is filled completely.
                            if(flatedecodestream.open(length1) && flatedecodestream.readBuffered(buffer, 0, windowSize) == windowSize)
                            {
                                bufferStart = 0;
                                bufferEnd = buffer.length;
                                length = length1;
                                if(windowSize != length1 || pdfstream.read(new byte[1], 0, 1) <= 0)
                                    return true;
                            }
                        }
                        catch(Exception exception)
                        {
                            PdfLog.logError(-1, "Occured an error while reading FastFlateStream");
                            if(pdfstream != null)
                                pdfstream.close();
                            throw exception;
                        }
                        buffer = null;
                        if(pdfstream != null)
                            pdfstream.close();
                    } else
                    {
                        try
                        {
                            // An allocation failure for a huge /Length1 becomes an IOException,
                            // which the outer catch swallows so that the full read below still
                            // runs.
                            buffer = new byte[length1];
                        }
                        catch(OutOfMemoryError outofmemoryerror)
                        {
                            buffer = null;
                            throw new IOException("/Length1 too large");
                        }
                        pdfstream.reset();
                        // Accepts the data only when exactly length1 bytes arrive and the stream
                        // has nothing more.
                        if(pdfstream.read(buffer, 0, length1) == length1 && pdfstream.read(new byte[1], 0, 1) <= 0)
                        {
                            pdfstream.close();
                            bufferStart = 0;
                            bufferEnd = buffer.length;
                            windowSize = buffer.length;
                            length = buffer.length;
                            return true;
                        }
                        buffer = null;
                        pdfstream.close();
                    }
                }
                catch(IOException ioexception) { }
            }
        }

        byte data[];
        try
        {
            // Uses the same doubling scheme as readStream; afterwards the window holds the entire
            // stream, so loadRange is only reached for positions outside it.
            byte chunk[] = new byte[30000];
            pdfstream.reset();
            int readSize = 30000;
            int capacity = 30000;
            int total = 0;
            while(true)
            {
                int count = pdfstream.read(chunk, total, readSize);
                if(count > 0)
                    total += count;
                if(count < readSize)
                {
                    data = new byte[total];
                    System.arraycopy(chunk, 0, data, 0, total);
                    pdfstream.close();
                    break;
                }
                int newCapacity = capacity + capacity;
                byte grown[] = new byte[newCapacity];
                System.arraycopy(chunk, 0, grown, 0, total);
                chunk = grown;
                readSize = capacity;
                capacity = newCapacity;
            }
        } catch (IOException e) {
            // A read failure here returns false without touching the current buffer.
            return false;
        }

        buffer = data;
        bufferStart = 0;
        bufferEnd = buffer.length;
        windowSize = buffer.length;
        length = buffer.length;
        return true;
    }

    /**
     * Moves the window so that it covers [offset, offset + size), reusing any overlap with the old
     * window and reading the rest from the stream.
     */
    private void loadRange(int offset, int size)
        throws FoFiBoundsException
    {
        // Requests that reach past the declared length are rejected before any I/O.
        if(offset < 0 || offset + size > length)
            throw new FoFiBoundsException();
        int pos;
        if(stream instanceof RandomAccessStream)
        {
            RandomAccessStream randomaccessstream = (RandomAccessStream)stream;
            // The window starts at offset unless that would pass the end, in which case it is
            // pinned to the last windowSize bytes: with length 50000 and windowSize 10000, offset
            // 45000 gives begin 40000 and end 50000.
            int end = Math.min(length, offset + windowSize);
            int begin = Math.max(0, end - windowSize);
            int kept = 0;
            // Bytes already held that belong to the new window are moved down rather than reread:
            // with the window at [0, 10000) and a 4-byte read at 9998, begin is 9998, kept is 2,
            // and only 9998 new bytes are read into buffer from index 2.
            if(begin > bufferStart && begin < bufferEnd)
            {
                kept = bufferEnd - begin;
                System.arraycopy(buffer, begin - bufferStart, buffer, 0, kept);
            }
            pos = begin + kept;
            // If absolute position start + pos lies outside the stream's buffered span, the stream
            // is repointed there with an empty buffer; otherwise only bufferPos moves within the
            // span, so the next read continues from pos.
            if(randomaccessstream.start + pos < randomaccessstream.filePos || randomaccessstream.start + pos >= randomaccessstream.filePos + randomaccessstream.bufferLimit)
            {
                randomaccessstream.filePos = pos + randomaccessstream.start;
                randomaccessstream.bufferLimit = 0;
                randomaccessstream.bufferPos = 0;
            }
            else
            {
                randomaccessstream.bufferPos = (pos + randomaccessstream.start) - randomaccessstream.filePos;
            }
            randomaccessstream.read(buffer, kept, end - begin - kept);
            bufferStart = begin;
            bufferEnd = end;
        }
        else
        if(stream instanceof FlateDecodeStream && stream.getBaseStream() instanceof RandomAccessStream)
        {
            FlateDecodeStream flatedecodestream = (FlateDecodeStream)stream;
            int end = Math.min(length, offset + windowSize);
            int begin = Math.max(0, end - windowSize);
            int kept = 0;
            if(begin > bufferStart && begin < bufferEnd)
            {
                kept = bufferEnd - begin;
                System.arraycopy(buffer, begin - bufferStart, buffer, 0, kept);
            }
            pos = begin + kept;
            // Same positioning for the decoded output: outPos and validLength bound what the
            // FlateDecodeStream holds, and readPos moves inside that span when pos already lies
            // there.
            if(pos < flatedecodestream.outPos || pos >= flatedecodestream.outPos + flatedecodestream.validLength)
            {
                flatedecodestream.outPos = pos;
                flatedecodestream.validLength = 0;
                flatedecodestream.readPos = 0;
            }
            else
            {
                flatedecodestream.readPos = pos - flatedecodestream.outPos;
            }
            flatedecodestream.readBuffered(buffer, kept, end - begin - kept);
            bufferStart = begin;
            bufferEnd = end;
        } else
        {
            // Streams of any other type cannot be refilled, so a read outside a fully loaded
            // buffer ends here.
            throw new FoFiBoundsException();
        }
    }

    /**
     * buffer holds the file bytes for positions [bufferStart, bufferEnd); windowSize is how many
     * it may hold, and length is the total font size that loadRange checks against.
     */
    public byte buffer[];
    protected PdfInput stream;
    protected int length;
    protected int bufferEnd;
    protected int windowSize;
    /**
     * Public font data fields; nothing in this class reads or writes them.
     */
    public int offsets[];
    public String names[];
    public Path glyphPaths[];
    public boolean flags[];
    public int glyphCount;
    public float scale;
    public int ascent;
    public int descent;
    int bufferStart;
}
