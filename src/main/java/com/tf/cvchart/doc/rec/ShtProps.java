/*
 * Holds the packed flags, 0xA at first, and the mode byte.
 */
package com.tf.cvchart.doc.rec;

/**
 * Chart sheet options (BIFF ShtProps, 0x1044): plot visible cells only, how blanks are shown.
 */
public class ShtProps extends ChartRecord {

    public short flags = 0xA;

    public byte mode;
}
