/*
 * Both callbacks are empty by default, so a subclass overrides only the moments it needs.
 */
package com.lordedor.pansy3d.engine.model;

/**
 * Listener of a Sprite's animation: Animator reports the start, and the end whether the animation
 * completed or was stopped.
 */
public abstract class RenderParams {
    public void onStart() {
    }

    public void onEnd() {
    }
}
