/*
 * Holds the fields of the record; every automatic flag starts true and dateAxis starts false, so a
 * new record describes a fully automatic category axis that is not a date axis.
 */
package com.tf.cvchart.doc.rec;

/**
 * Category axis extension (BIFF AxcExt, 0x1062): date axis and automatic flags.
 */
public class AxcExt extends ChartRecord {

    public int maxNumCategories;

    public int minNumCategories;

    public int categoryMinMaximumAutomatic;

    public short categoryMinimum;

    public int categoryMaximum;

    public short categoryMaximumAutomatic;

    public short categoryMajor;

    public int categoryMajorAutomatic;

    public boolean autoMin = true;

    public boolean autoMax = true;

    public boolean autoMajor = true;

    public boolean autoMinor = true;

    public boolean dateAxis;

    public boolean autoBase = true;

    public boolean autoCross = true;

    public boolean autoDate = true;
}
