/*
 * Holds one line's look as plain public fields that readers and writers set directly. A new record
 * is automatic, with weight -1 and colour index 0x38, and reset returns it to those values.
 * setVisible and isNone work only through pattern, where 5 means no line. themeColor and extension
 * are optional, and hasThemeColor and hasExtension test them for null.
 */
package com.tf.cvchart.doc.rec;

import com.tf.drawing.MSOColor;

/**
 * Line format (BIFF LineFormat, 0x1007): colour, pattern, weight and the automatic flag. The style
 * tells which default a record stands for; customized and overridden mark a user's change.
 */
public class AxisFormatRecord extends ChartRecord {

    public int rgb;
    public short pattern;
    public short weight = -1;
    public boolean automatic = true;
    public boolean drawTicks;
    public short colorIndex = 0x38;
    public short style;
    public boolean customized;
    public boolean overridden;
    public Object extension;
    /** A theme colour (from a .xlsx chart) that stands instead of colorIndex. */
    public MSOColor themeColor;

    public AxisFormatRecord() {
    }

    public AxisFormatRecord(short style) {
        this(style, false, false);
    }

    public AxisFormatRecord(short style, boolean customized, boolean overridden) {
        this.style = style;
        this.customized = customized;
        this.overridden = overridden;
    }

    public boolean hasThemeColor() {
        return themeColor != null;
    }

    public boolean hasExtension() {
        return extension != null;
    }

    /** Back to the automatic line of this record's style. */
    public void reset() {
        // Every field goes back to its value on creation except style and overridden, which reset
        // leaves as they are.
        rgb = 0;
        pattern = 0;
        weight = -1;
        automatic = true;
        drawTicks = false;
        colorIndex = 0x38;
        customized = false;
        extension = null;
        themeColor = null;
    }

    /** Shows the line as a solid line, or hides it (pattern 5). */
    public void setVisible(boolean visible) {
        // Clearing automatic first lets the explicit pattern count; colour and weight are left as
        // they were.
        automatic = false;
        pattern = (short) (visible ? 0 : 5);
    }

    /** True when no line is drawn (pattern 5 is "none"). */
    public boolean isNone() {
        return pattern == 5;
    }
}
