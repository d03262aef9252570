/*
 * A new record starts with size 100, angle 20, inclination 15, tilt 30 and height 100; auto and
 * thickness start at zero.
 */
package com.tf.cvchart.doc.rec;

/**
 * 3-D view (BIFF Chart3d, 0x103A): rotation, elevation, perspective, height.
 */
public class Chart3D extends ChartRecord {

    public short size = 100;

    public short angle = 20;

    public short inclination = 15;

    public short tilt = 30;

    public short auto;

    public short height = 100;

    public short thickness;
}
