/*
 * Picture fill layout: pictureType, four flags and a double transparency, all zero or false at
 * first.
 */
package com.tf.cvchart.doc.rec;

/**
 * How a picture fill is laid out (BIFF PicF, 0x103C).
 */
public class PictureFormat extends ChartRecord {

    public short pictureType;

    public short reserved;

    public boolean topBottom;

    public boolean backFront;

    public boolean side;

    public boolean stacked;

    public double transparency;
}
