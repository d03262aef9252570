/*
 * Six short fields, all zero on creation, that a reader or writer fills directly with no checks.
 */
package com.tf.cvchart.doc.rec;

/**
 * Category axis options of a future record block (BIFF CatLab, 0x0856).
 */
public class CategoryAxisAuto extends ChartRecord {

    public short max;

    public short majorInterval;

    public short minorInterval;

    public short angle;

    public short defaultInterval;

    public short reserved;
}
