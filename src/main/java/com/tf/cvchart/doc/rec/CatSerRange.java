/*
 * Public scaling fields; a new record crosses at 1, labels and ticks every 1 category, and has
 * crossBetween on.
 */
package com.tf.cvchart.doc.rec;

/**
 * Category or series axis scaling (BIFF CatSerRange, 0x1020).
 */
public class CatSerRange extends ChartRecord {

    public short crossAt = 1;

    public short labelInterval = 1;

    public short tickInterval = 1;

    public boolean crossBetween = true;

    public boolean maxCross;

    public boolean reversed;
}
