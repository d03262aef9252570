/*
 * Packs four on/off options into flags, all on at creation (0xF); each setter changes its one bit
 * through set.
 */
package com.tf.cvchart.doc.rec;

/**
 * Data table borders and keys (BIFF Dat, 0x1063).
 */
public class DataTableRecord extends ChartRecord {

    public short flags = 0xF;

    public void setHorizontalBorder(boolean on) {
        set(0x1, on);
    }

    public void setVerticalBorder(boolean on) {
        set(0x2, on);
    }

    public void setOutline(boolean on) {
        set(0x4, on);
    }

    public void setShowKeys(boolean on) {
        set(0x8, on);
    }

    private void set(int mask, boolean on) {
        // Setting ORs the mask in and clearing ANDs its complement: 0xF with setOutline(false)
        // gives 0xB.
        flags = (short) (on ? flags | mask : flags & ~mask);
    }
}
