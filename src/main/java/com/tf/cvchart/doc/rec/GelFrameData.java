/*
 * Collects a fill effect's bytes as they arrive, starting from an empty array.
 */
package com.tf.cvchart.doc.rec;

/**
 * The Escher property bytes of a fill effect (BIFF GelFrame 0x1066 with its Continue records).
 */
public class GelFrameData extends ChartRecord {

    public byte[] data = new byte[0];

    public void append(byte[] more) {
        // Each call copies old and new bytes into a fresh array, old first: 10 bytes plus 4 gives
        // 14.
        byte[] all = new byte[data.length + more.length];
        System.arraycopy(data, 0, all, 0, data.length);
        System.arraycopy(more, 0, all, data.length, more.length);
        data = all;
    }
}
