/*
 * Gives every missing picture the same placeholder, built from the fixed PNG bytes below, whatever
 * kind of picture was asked for.
 */
package com.tf.drawing.filter;

import com.seltatec.io.RoBinary;
import com.tf.common.imageutil.TFPicture;

/**
 * Pictures for blip store entries whose picture is missing.
 */
public final class BlipFactory {

    /** a 1×1 mid-grey PNG */
    private static final byte[] GREY_PNG = { (byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A, 0x00, 0x00, 0x00, 0x0D,
        'I', 'H', 'D', 'R', 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x08, 0x00, 0x00, 0x00, 0x00, 0x3A, 0x7E,
        (byte) 0x9B, 'U', 0x00, 0x00, 0x00, 0x0A, 'I', 'D', 'A', 'T', 'x', (byte) 0x9C, 'c', 'h', 0x00, 0x00, 0x00,
        (byte) 0x82, 0x00, (byte) 0x81, 'w', (byte) 0xCD, 'r', (byte) 0xB6, 0x00, 0x00, 0x00, 0x00, 'I', 'E', 'N', 'D',
        (byte) 0xAE, 'B', 0x60, (byte) 0x82 };

    /**
     * No instances are made; only the static factory method is used.
     */
    private BlipFactory() {
    }

    /**
     * @param blipType the kind of picture the entry named (unused: every missing picture shows
     *        as grey)
     * @return a grey placeholder picture
     */
    public static TFPicture createDefaultImage(int blipType) {
        // Each picture gets its own clone of the table, so nothing done to one picture's bytes can
        // reach the shared array or any other picture.
        return new TFPicture(RoBinary.create(GREY_PNG.clone()));
    }
}
