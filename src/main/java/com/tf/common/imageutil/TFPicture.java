/*
 * Holds a picture's raw bytes together with a type code. The one-argument constructor finds that
 * code with detectType, which compares the first four bytes with known picture signatures.
 * getBytes hands back the whole data. Both fields are public and can be changed after
 * construction, so a caller may set type by hand when the signature is not enough.
 */
package com.tf.common.imageutil;

import com.seltatec.io.RoBinary;

/**
 * The data of a picture of a document and its kind, read from its first bytes.
 */
public class TFPicture {

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_EMF = 2;
    public static final int TYPE_PNG = 3;
    public static final int TYPE_JPEG = 4;
    public static final int TYPE_GIF = 5;
    public static final int TYPE_WMF = 7;
    public static final int TYPE_BMP = 13;

    /**
     * May be null; detectType then gives TYPE_UNKNOWN and getBytes gives null.
     */
    public RoBinary binary;
    /**
     * One of the TYPE_ constants when set by detectType, but the two-argument constructor takes
     * any int.
     */
    public int type;

    public TFPicture(RoBinary binary) {
        this(binary, detectType(binary));
    }

    public TFPicture(RoBinary binary, int type) {
        this.binary = binary;
        this.type = type;
    }

    /**
     * @return the kind of picture the data holds, from its signature
     */
    public static int detectType(RoBinary binary) {
        // Fewer than four bytes cannot hold any of the checked signatures, so such data is never
        // inspected.
        if (binary == null || binary.getSize() < 4) {
            return TYPE_UNKNOWN;
        }
        // Masking with 0xFF makes each byte unsigned, so 0x89, 0xFF and 0xD7 compare as positive
        // ints instead of negative bytes.
        int b0 = binary.byteAt(0) & 0xFF, b1 = binary.byteAt(1) & 0xFF;
        int b2 = binary.byteAt(2) & 0xFF, b3 = binary.byteAt(3) & 0xFF;
        if (b0 == 0x89 && b1 == 'P' && b2 == 'N' && b3 == 'G') {
            return TYPE_PNG;
        }
        // The checks run in order and the first match wins; JPEG and BMP use only two bytes, so
        // data starting with their pair matches whatever follows.
        if (b0 == 0xFF && b1 == 0xD8) {
            return TYPE_JPEG;
        }
        if (b0 == 'G' && b1 == 'I' && b2 == 'F') {
            return TYPE_GIF;
        }
        if (b0 == 'B' && b1 == 'M') {
            return TYPE_BMP;
        }
        if (b0 == 0xD7 && b1 == 0xCD && b2 == 0xC6 && b3 == 0x9A) {
            return TYPE_WMF;
        }
        if (b0 == 0x01 && b1 == 0 && b2 == 0 && b3 == 0) {
            return TYPE_EMF;
        }
        return TYPE_UNKNOWN;
    }

    /**
     * @return the bytes of the picture
     */
    public final byte[] getBytes() {
        return binary == null ? null : binary.toByteArray();
    }
}
