/*
 * Six shorts, zero until set, filled directly by a reader or writer.
 */
package com.tf.cvchart.doc.rec;

/**
 * End of a wrapped object (BIFF EndObject, 0x0855).
 */
public class WrapperEnd extends ChartRecord {

    public short sl;

    public short start;

    public short size;

    public short id;

    public short revise;

    public short flags;
}
