/*
 * Stores an angle as an int in 60000ths of a degree and converts it to degrees or to turns.
 */
package com.tf.drawing.openxml.drawingml.simpletypes;

import java.io.Serializable;

/**
 * An angle in 60000ths of a degree (ST_Angle).
 */
public class DrawingMLSTAngle implements Serializable {

    private static final long serialVersionUID = 1L;

    public int value;

    public DrawingMLSTAngle(int value) {
        this.value = value;
    }

    public final double getDegrees() {
        // 5400000 gives 90.0.
        return value / 60000.0;
    }

    /**
     * @return the angle as a fraction of a full turn, the unit the colour operations take hue in
     */
    public final float angleValue() {
        // 21600000 is 360 times 60000, so 5400000 gives 0.25 of a turn.
        return value / 21600000f;
    }

    public static DrawingMLSTAngle parse(String text) {
        return new DrawingMLSTAngle(Integer.parseInt(text.trim()));
    }
}
