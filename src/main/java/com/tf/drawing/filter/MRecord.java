/*
 * Parses Escher records out of a byte array: read decodes the little-endian header, cuts the
 * declared length to the bytes left, and then either recurses into a container's body or copies a
 * leaf body into a subclass picked by record type. Header fields are set on the record before
 * parse is called, so the parse overrides of the record classes can rely on type, instance and
 * data. u16 and u32 return 0 past the array's end, so a truncated header reads as zeros.
 */
package com.tf.drawing.filter;

import com.tf.drawing.filter.record.MsofbtBSE;
import com.tf.drawing.filter.record.MsofbtBlip;
import com.tf.drawing.filter.record.MsofbtDg;

/**
 * An Escher (Office drawing) record: an 8-byte header (version in the low 4 bits of the first
 * short, instance in its high 12, the record type, the length of the body) and its body.
 * Version 0xF marks a container, whose body is records.
 */
public class MRecord {

    /**
     * Twelve bits, since verInst is at most 0xFFFF and the version is shifted out.
     */
    public int instance;
    public int type;
    /**
     * Never negative and never more than the bytes left after the header.
     */
    public int length;
    /** the body of a record that is not a container */
    public byte[] data;

    /**
     * Reads the record at the offset, with the records in it when it is a container.
     *
     * @return the record; the bytes it takes are 8 + its length
     */
    public static MRecord read(byte[] bytes, int offset) {
        int verInst = u16(bytes, offset);
        int type = u16(bytes, offset + 2);
        // A declared length is cut to what remains; e.g. 100 bytes, offset 80 and a declared 50
        // give min(50, 12) = 12.
        int length = (int) Math.min(u32(bytes, offset + 4), (long) bytes.length - offset - 8);
        MRecord record;
        if ((verInst & 0xF) == 0xF) {
            MContainer container = new MContainer();
            int pos = offset + 8, end = offset + 8 + length;
            // Stops when no full child header fits; a child's length is cut against the whole
            // array, not the container, so pos may pass end and end the loop.
            while (pos + 8 <= end) {
                MRecord child = read(bytes, pos);
                container.add(child);
                pos += 8 + child.length;
            }
            record = container;
        } else {
            if (type == MsofbtBSE.TYPE) {
                record = new MsofbtBSE();
            } else if (type == MsofbtDg.TYPE) {
                record = new MsofbtDg();
            } else if (type >= MsofbtBlip.FIRST_TYPE && type <= MsofbtBlip.LAST_TYPE) {
                record = new MsofbtBlip();
            } else {
                record = new MRecord();
            }
            record.data = new byte[Math.max(0, length)];
            System.arraycopy(bytes, offset + 8, record.data, 0, record.data.length);
        }
        record.instance = verInst >>> 4;
        record.type = type;
        record.length = Math.max(0, length);
        // Runs after instance, type, length and data are set; the subclass parses depend on that
        // order.
        record.parse();
        return record;
    }

    /**
     * Reads the fields of the body; records of known types override this.
     */
    protected void parse() {
    }

    /**
     * Little-endian; e.g. bytes 0x0F, 0xF0 give 0xF00F.
     */
    public static int u16(byte[] b, int off) {
        return off + 1 < b.length ? (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8) : 0;
    }

    public static long u32(byte[] b, int off) {
        return off + 3 < b.length ? (u16(b, off) | ((long) u16(b, off + 2) << 16)) : 0;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[0x" + Integer.toHexString(type) + ", " + length + "]";
    }
}
