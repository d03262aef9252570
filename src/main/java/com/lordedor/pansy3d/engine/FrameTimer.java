/*
 * Tracks the last frame timestamp and whether animation is running. start and stop also raise or
 * lower the attached thread's priority when one is set, and SceneRenderer reads both fields.
 */
package com.lordedor.pansy3d.engine;

public final class FrameTimer {
    long lastTime;
    boolean running = false;
    int frameCount = 0;
    Thread thread;

    public final void start() {
        this.lastTime = System.currentTimeMillis();
        this.running = true;
        if (this.thread != null) {
            this.thread.setPriority(10);
        }
    }

    public final void stop() {
        this.running = false;
        if (this.thread != null) {
            this.thread.setPriority(1);
        }
    }
}
