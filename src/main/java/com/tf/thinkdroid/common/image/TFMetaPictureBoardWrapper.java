/*
 * Reads a metafile's size from its header once in the constructor and keeps it; render always
 * throws, and release only drops the data.
 */
package com.tf.thinkdroid.common.image;

import android.graphics.drawable.Drawable;

import com.seltatec.io.RoBinary;
import com.tf.common.imageutil.RenderOptions;

/**
 * The board of a Windows metafile (WMF or EMF): its size comes from the metafile's header (at
 * 96 pixels an inch). Drawing the metafile's commands is the native picture renderer's work
 * (TFDirectRenderer), which this build can't load: render fails, and the callers fall back.
 */
final class TFMetaPictureBoardWrapper implements PictureBoard {

    private RoBinary binary;
    /**
     * Read only for render's exception message.
     */
    private final boolean hasCheckBox;
    private final int width;
    private final int height;

    TFMetaPictureBoardWrapper(RoBinary binary, boolean hasCheckBox) {
        this.binary = binary;
        this.hasCheckBox = hasCheckBox;
        // At most 64 bytes; a shorter binary gives a shorter array, which the length checks below
        // allow for.
        byte[] h = binary.getBytes(0, Math.min(binary.getSize(), 64));
        int w = 0;
        int ht = 0;
        if (h.length >= 16 && le32(h, 0) == 0x9AC6CDD7) {
            // placeable WMF: bounding box in logical units, and the units per inch
            int inch = le16(h, 14);
            // le16 is never negative, so only a zero unit count takes the 1440 fallback, which
            // avoids dividing by zero.
            if (inch <= 0) {
                inch = 1440;
            }
            // Corners are read as signed shorts and the difference is taken absolute, so either
            // order works. For example, left 0 and right 2880 at 1440 units an inch give 2880 * 96
            // / 1440 = 192 px; multiplying before the integer division loses less.
            w = Math.abs((short) le16(h, 10) - (short) le16(h, 6)) * 96 / inch;
            ht = Math.abs((short) le16(h, 12) - (short) le16(h, 8)) * 96 / inch;
        } else if (h.length >= 40 && le32(h, 0) == 1) {
            // EMF header: rclFrame in 0.01 mm
            w = (int) Math.round((le32(h, 32) - le32(h, 24)) / 100.0 * 96 / 25.4);
            // For example, a frame 2540 wide (25.4 mm) gives 2540 / 100 * 96 / 25.4 = 96 px,
            // rounded to the nearest pixel.
            ht = (int) Math.round((le32(h, 36) - le32(h, 28)) / 100.0 * 96 / 25.4);
        }
        // When neither header matches, both sizes stay 0.
        this.width = w;
        this.height = ht;
    }

    private static int le16(byte[] b, int o) {
        return (b[o] & 0xff) | (b[o + 1] & 0xff) << 8;
    }

    /**
     * Low half first, as in little-endian; the top bit of the high half becomes the int's sign.
     */
    private static int le32(byte[] b, int o) {
        return le16(b, o) | le16(b, o + 2) << 16;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public Drawable render(int w, int h, RenderOptions options) {
        throw new UnsupportedOperationException("metafile commands are drawn by the native renderer"
                + (hasCheckBox ? " (form control picture)" : ""));
    }

    @Override
    public void release() {
        // width and height were fixed in the constructor, so the size still reads after release.
        binary = null;
    }
}
