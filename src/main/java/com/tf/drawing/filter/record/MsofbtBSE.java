/*
 * Holds a blip store entry: parse pulls the fixed fields out of the first 36 body bytes, then
 * reads the picture record that follows the name, if its header fits, through MRecord.read, which
 * picks MsofbtBlip by type and parses it in turn.
 */
package com.tf.drawing.filter.record;

import com.tf.drawing.filter.MRecord;

/**
 * A blip store entry (OfficeArtFBSE, 0xF007): the picture's kind, digest and reference count,
 * and the picture itself when it is stored here.
 */
public class MsofbtBSE extends MRecord {

    public static final int TYPE = 0xF007;

    public int btWin32;
    public int btMacOS;
    public byte[] rgbUid = new byte[16];
    public long size;
    public long cRef;
    public long foDelay;
    /** the picture stored in the entry, or null when it lies elsewhere in the stream */
    public MsofbtBlip _blip;

    @Override
    protected void parse() {
        // A shorter body leaves every field at its default and _blip null.
        if (data.length < 36) {
            return;
        }
        btWin32 = data[0] & 0xFF;
        btMacOS = data[1] & 0xFF;
        // Bytes 18 and 19 and byte 32 are skipped.
        System.arraycopy(data, 2, rgbUid, 0, 16);
        size = u32(data, 20);
        cRef = u32(data, 24);
        foDelay = u32(data, 28);
        int nameLength = data[33] & 0xFF;
        // The picture record starts right after the name, whose byte count is at 33.
        int pos = 36 + nameLength;
        if (pos + 8 <= data.length) {
            MRecord blip = MRecord.read(data, pos);
            // Any other kind of record found there is dropped.
            if (blip instanceof MsofbtBlip) {
                _blip = (MsofbtBlip) blip;
            }
        }
    }

    /**
     * The array itself, not a copy.
     */
    public byte[] getUid() {
        return rgbUid;
    }
}
