/*
 * Plain mutable holder for the frames counted in the current window, the rate last stored and when
 * that window began; it has no logic of its own.
 */
package com.lordedor.pansy3d.engine.common;

/**
 * Frames drawn in the current one-second window; SceneRenderer.drawFrame counts and rolls it.
 */
public final class FrameRateCounter {
    public int frames;
    public int fps;
    public long windowStart;
}
