/*
 * Stores a percentage as an int in 1000ths of a percent and reads it back as a fraction.
 */
package com.tf.drawing.openxml.drawingml.simpletypes;

import java.io.Serializable;

/**
 * A percentage (ST_Percentage): in 1000ths of a percent ("50000"), or written with a sign
 * ("50%").
 */
public class DrawingMLSTPercentage implements Serializable {

    private static final long serialVersionUID = 1L;

    /** in 1000ths of a percent */
    public int value;

    /**
     * @return the percentage as a fraction: 1 for 100%
     */
    public final float getFloatValue() {
        // 50000 gives 0.5.
        return value / 100000f;
    }

    public final float percentValue() {
        return getFloatValue();
    }

    public static DrawingMLSTPercentage parse(String text) {
        DrawingMLSTPercentage ret = new DrawingMLSTPercentage();
        ret.value = parseThousandths(text);
        return ret;
    }

    /**
     * With a trailing % the number may be a decimal and is scaled by 1000 and rounded, so "12.5%"
     * gives 12500; without it the text must be an integer already in 1000ths. Either path throws
     * NumberFormatException on bad text.
     */
    static int parseThousandths(String text) {
        text = text.trim();
        if (text.endsWith("%")) {
            return (int) Math.round(Double.parseDouble(text.substring(0, text.length() - 1)) * 1000);
        }
        return Integer.parseInt(text);
    }
}
