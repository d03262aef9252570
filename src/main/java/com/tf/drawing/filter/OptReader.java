/*
 * Reads one property table from a stream: the header decides whether the record is a table at all,
 * its instance gives the entry count, and then the 6-byte entries are read. A second pass reads
 * each complex entry's data bytes in the order the entries came. Both passes stop at the record's
 * length, and every number is read little-endian through readShort and readInt.
 */
package com.tf.drawing.filter;

import com.seltatec.io.BinarySource;
import com.seltatec.io.RoBinary;
import com.tf.drawing.filter.record.MsofbtOPT;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an Escher property table (OPT record) from a stream: the 8-byte record header, the
 * 6-byte property entries, then the data of the complex properties in entry order.
 */
public class OptReader {

    public static final int OPT = 0xF00B, SECONDARY_OPT = 0xF121, TERTIARY_OPT = 0xF122;

    private final DataInputStream in;
    private final RoBinary source;
    private final BinarySource session;

    public OptReader(InputStream in, RoBinary source, BinarySource session) {
        this.in = new DataInputStream(in);
        this.source = source;
        this.session = session;
    }

    /** The property table at the stream's position, null when another record stands there. */
    public MsofbtOPT read() throws IOException {
        int verInstance = readShort();
        int type = readShort();
        int length = readInt();
        // The 8 header bytes are consumed even when null is returned.
        if (type != OPT && type != SECONDARY_OPT && type != TERTIARY_OPT) {
            return null;
        }
        int count = (verInstance >> 4) & 0xFFF;
        MsofbtOPT opt = new MsofbtOPT(type);
        int read = 0;
        // An entry is taken only while all 6 of its bytes fit in the length.
        for (int i = 0; i < count && read + 6 <= length; i++) {
            int id = readShort();
            int value = readInt();
            read += 6;
            // Bits 0 to 13 are the id, bit 14 the blip flag and bit 15 the complex flag; e.g.
            // 0x4186 is id 0x186 with the blip flag.
            opt.properties.add(new MsofbtOPT.Property(id & 0x3FFF, (id & 0x4000) != 0, (id & 0x8000) != 0, value));
        }
        for (MsofbtOPT.Property p : opt.properties) {
            // For a complex entry the value is the byte count of its data; data that would pass
            // the length is not read and stays null.
            if (p.complex && p.value > 0 && read + p.value <= length) {
                p.data = new byte[p.value];
                in.readFully(p.data);
                read += p.value;
            }
        }
        return opt;
    }

    private int readShort() throws IOException {
        int lo = in.read(), hi = in.read();
        // One check covers both bytes, since read returns -1 at the end of the stream.
        if ((lo | hi) < 0) {
            throw new IOException("end of the property table");
        }
        return lo | (hi << 8);
    }

    private int readInt() throws IOException {
        // Low short first; e.g. shorts 0x0002 then 0x0001 give 0x00010002.
        return readShort() | (readShort() << 16);
    }
}
