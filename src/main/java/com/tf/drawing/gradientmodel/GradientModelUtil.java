/*
 * Helpers that build a gradient from VML fill values: toAngle converts the direction,
 * createColorList builds the two-colour stop list and uses reverse or mirror for the focus values
 * it knows, and toFillToRect supplies the rectangle a path gradient starts from. Stops are
 * GradientColorElement values with positions from 0 to 1.
 */
package com.tf.drawing.gradientmodel;

import com.tf.drawing.FillFormat;
import com.tf.drawing.GradientColorElement;
import com.tf.drawing.RatioBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Turns VML gradient fills (angle, focus, colors) into the gradient model.
 */
public final class GradientModelUtil {

    private GradientModelUtil() {
    }

    /**
     * @param angle the VML angle, degrees counter-clockwise, 0 running from top to bottom
     * @param focus the VML focus in percent; a negative focus runs the gradient the other way
     * @return the gradient's angle, degrees clockwise from the x axis
     */
    public static double toAngle(int angle, int focus) {
        // E.g. angle 0 gives 90, angle 90 gives 0, and angle 200 gives -110, which the last line
        // turns into 250.
        double a = 90 - angle;
        if (focus < 0) {
            a += 180;
        }
        // Java's % keeps the sign, so 360 is added before the second % to land in 0 up to under
        // 360.
        return ((a % 360) + 360) % 360;
    }

    /**
     * Turns the stops around in place: first becomes last, position p becomes 1 - p.
     */
    public static void reverse(List<GradientColorElement> stops) {
        // Reverses order first, then replaces each element, so the list must allow set; e.g.
        // positions 0, 0.3, 1 become 0, 0.7, 1.
        Collections.reverse(stops);
        for (int i = 0; i < stops.size(); i++) {
            GradientColorElement e = stops.get(i);
            stops.set(i, new GradientColorElement(e.color, 1 - e.position));
        }
    }

    /**
     * @return the stops squeezed into the first half and mirrored into the second, as a VML
     *         focus of 50% draws them
     */
    public static List<GradientColorElement> mirror(List<GradientColorElement> stops) {
        List<GradientColorElement> out = new ArrayList<GradientColorElement>();
        for (GradientColorElement e : stops) {
            out.add(new GradientColorElement(e.color, e.position / 2));
        }
        // Walks backwards so the second half comes out as a mirror of the first.
        for (int i = stops.size() - 1; i >= 0; i--) {
            GradientColorElement e = stops.get(i);
            // A last stop at 1 already sits at 0.5 and is not repeated; e.g. A 0, B 1 give A 0, B
            // 0.5, A 1, while A 0, B 0.8 give A 0, B 0.4, B 0.6, A 1.
            if (i == stops.size() - 1 && e.position >= 1) {
                continue;
            }
            out.add(new GradientColorElement(e.color, 1 - e.position / 2));
        }
        return out;
    }

    /**
     * @return the two colours of the fill as stops: color to color2, mirrored for a focus of
     *         ±50%, turned around for a focus of 100%
     */
    public static List<GradientColorElement> createColorList(FillFormat fill, int focus, int angle) {
        List<GradientColorElement> stops = new ArrayList<GradientColorElement>();
        stops.add(new GradientColorElement(fill.getColor(), 0));
        stops.add(new GradientColorElement(fill.getColor2(), 1));
        // Both 50 and -50 mirror; -100 and every other value keep color first.
        if (Math.abs(focus) == 50) {
            return mirror(stops);
        }
        // Reversing gives color2 at 0 and color at 1.
        if (focus == 100) {
            reverse(stops);
        }
        return stops;
    }

    /**
     * @return the rectangle a path gradient grows from: the VML focus rectangle, or the centre
     */
    public static RatioBounds toFillToRect(RatioBounds focus) {
        if (focus == null) {
            // All four values 0.5.
            return new RatioBounds(0.5, 0.5, 0.5, 0.5);
        }
        return (RatioBounds) focus.clone();
    }
}
