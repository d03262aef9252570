/*
 * Turns percentage sliders into the numbers kept for a picture's brightness and contrast; both
 * clamp their input first, so percentages out of range saturate.
 */
package com.tf.drawing.util;

/**
 * Picture brightness and contrast as the blip format keeps them.
 */
public final class BlipEffectUtil {

    private BlipEffectUtil() {
    }

    /**
     * @param percent -100 (black) to 100 (white), 0 leaving the picture
     * @return the brightness, -1 to 1
     */
    public static double toBrightness(int percent) {
        return Math.max(-100, Math.min(100, percent)) / 100.0;
    }

    /**
     * @param percent -100 (grey) to 100 (the most contrast), 0 leaving the picture
     * @return the contrast as a multiplier of the distance from mid grey
     */
    public static double toContrast(int percent) {
        // The top is clamped at 99, not 100, so the divisor below never reaches 0; 100 percent
        // therefore gives 100.
        int p = Math.max(-100, Math.min(99, percent));
        // Positive percentages grow steeply and negative ones shrink linearly: 50 gives 100/50 =
        // 2.0, -50 gives 50/100 = 0.5, and 0 gives 1.
        return p >= 0 ? 100.0 / (100 - p) : (100 + p) / 100.0;
    }
}
