/*
 * Holds one short, explosion, zero for a slice that is not pulled out.
 */
package com.tf.cvchart.doc.rec;

/**
 * Explosion of a pie slice in percent (BIFF PieFormat, 0x100B).
 */
public class PieFormat extends ChartRecord {

    public short explosion;
}
