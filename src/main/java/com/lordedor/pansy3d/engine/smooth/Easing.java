/*
 * Maps linear animation progress to an eased value with 3t² − 2t³, so an input of 0.25 becomes
 * 0.15625.
 */
package com.lordedor.pansy3d.engine.smooth;

/**
 * Ease-in-out curve for animation progress.
 */
public final class Easing {
    private Easing() {
    }

    /**
     * Smoothstep of t clamped to 0..1: starts and ends slowly, 0.5 maps to 0.5.
     */
    public static float ease(float t) {
        if (t <= 0.0f) return 0.0f;
        if (t >= 1.0f) return 1.0f;
        return t * t * (3.0f - 2.0f * t);
    }
}
