/*
 * Marker colours, style and size held as public fields; a new record is automatic, with markerSize
 * 100 and both colour indexes zero. themeColor and secondaryColor are optional and stay null until
 * set, which hasThemeColor and hasSecondaryColor test.
 */
package com.tf.cvchart.doc.rec;

import com.tf.drawing.MSOColor;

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

    public int markerSize = 100;

    /** Theme colours (from a .xlsx chart) that stand instead of the colour indexes. */
    public MSOColor themeColor;

    public MSOColor secondaryColor;

    public boolean roundCorners;

    public boolean shadow;

    public boolean hasThemeColor() {
        return themeColor != null;
    }

    public boolean hasSecondaryColor() {
        return secondaryColor != null;
    }
}
