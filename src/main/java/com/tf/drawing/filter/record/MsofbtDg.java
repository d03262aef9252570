/*
 * Reads the two 32-bit counters of a drawing record out of its body.
 */
package com.tf.drawing.filter.record;

import com.tf.drawing.filter.MRecord;

/**
 * The drawing record (OfficeArtFDG, 0xF008): how many shapes the drawing has and the last shape
 * id it used.
 */
public class MsofbtDg extends MRecord {

    public static final int TYPE = 0xF008;

    public long csp;
    public long spidCur;

    @Override
    protected void parse() {
        // u32 gives 0 past the end, so a short body gives zeros instead of failing.
        csp = u32(data, 0);
        spidCur = u32(data, 4);
    }
}
