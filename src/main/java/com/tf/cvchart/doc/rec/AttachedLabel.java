/*
 * Keeps the shown label parts as one short of flags.
 */
package com.tf.cvchart.doc.rec;

/**
 * Which data label parts are shown (BIFF AttachedLabel, 0x100C).
 */
public class AttachedLabel extends ChartRecord {

    public short flags;
}
