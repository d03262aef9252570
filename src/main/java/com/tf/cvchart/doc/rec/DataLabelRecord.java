/*
 * Ten public shorts, each zero on creation, that a reader or writer sets directly; labelFlags and
 * the single flag fields are stored apart.
 */
package com.tf.cvchart.doc.rec;

/**
 * A data label extension header (BIFF DataLabExt, 0x0850).
 */
public class DataLabelRecord extends ChartRecord {

    public short rLbl;

    public short dLtp;

    public short labelFlags;

    public short legendKey;

    public short rotation;

    public short dwReserved;

    public short autoColor;

    public short showCategoryLabelAsPercentage;

    public short showSeriesName;

    public short autoText;
}
