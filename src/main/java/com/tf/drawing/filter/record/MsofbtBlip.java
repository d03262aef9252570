/*
 * Strips a picture record's digests and header and wraps the remaining bytes as a TFPicture. parse
 * is run from MRecord.read after type and instance are set, and both decide how many leading bytes
 * are skipped.
 */
package com.tf.drawing.filter.record;

import com.seltatec.io.RoBinary;
import com.tf.common.imageutil.TFPicture;
import com.tf.drawing.filter.MRecord;

/**
 * A picture record (OfficeArtBlip, 0xF018 to 0xF117): one or two 16-byte digests, for
 * metafiles a 34-byte header (compressed metafiles are kept as they are), for bitmaps a tag byte,
 * then the picture's bytes.
 */
public class MsofbtBlip extends MRecord {

    public static final int FIRST_TYPE = 0xF018;
    public static final int LAST_TYPE = 0xF117;

    public static final int EMF = 0xF01A, WMF = 0xF01B, PICT = 0xF01C, JPEG = 0xF01D, PNG = 0xF01E,
        DIB = 0xF01F, TIFF = 0xF029, JPEG_CMYK = 0xF02A;

    /** the instance values that mean two digests */
    private static final int[] TWO_UID_INSTANCES = { 0x3D5, 0x217, 0x543, 0x6E1, 0x46B, 0x7A9, 0x6E3, 0x6E5 };

    private TFPicture image;

    @Override
    protected void parse() {
        // The skip is 16 or 32 digest bytes plus 34 or 1; e.g. PNG with instance 0x6E1 skips 33,
        // EMF with instance 0x3D4 skips 50.
        int skip = 16;
        for (int inst : TWO_UID_INSTANCES) {
            if (instance == inst) {
                skip = 32;
            }
        }
        if (type == EMF || type == WMF || type == PICT) {
            skip += 34;
        } else {
            skip += 1;
        }
        // A body no longer than what is skipped leaves image null, so an empty picture is never
        // made.
        if (skip >= data.length) {
            return;
        }
        byte[] picture = new byte[data.length - skip];
        System.arraycopy(data, skip, picture, 0, picture.length);
        image = new TFPicture(RoBinary.create(picture));
    }

    /**
     * @return the picture, or null when the record holds none
     */
    public TFPicture getImage() {
        return image;
    }
}
