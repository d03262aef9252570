package com.tf.cvchart.doc.rec;

/**
 * Marker of a line or scatter point (BIFF MarkerFormat, 0x1009).
 */
public class BorderRecord extends ChartRecord {

    public int foregroundRGB;

    public int backgroundRGB;

    public short markerStyle;

    public boolean automatic = true;

    public boolean noForeground;

    public boolean noBackground;

    public short foregroundColorIndex;

    public short backgroundColorIndex;

    public int markerSize = 100;;
}
