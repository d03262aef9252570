/*
 * Tracks one timed run that per-frame update(dt) calls drive. state is 1 while running, 2 after a
 * forward run ends, 0 after a reverse run ends or after reset, and 3 after a stop. progress holds
 * the forward fraction, capped at 1, and the getters mirror it for reverse runs. An update that
 * sees the end only flags it, and the next update reports it to the listener's onEnd.
 */
package com.lordedor.pansy3d.engine.model;

import com.lordedor.pansy3d.engine.smooth.Easing;

public final class Animator {
    protected RenderParams listener;
    protected float duration;
    protected float elapsedTime;
    protected float progress;
    protected int state;
    protected int mode = 0;
    protected boolean reverse = false;

    /**
     * completed is set when progress passes 1 and is consumed by the next update; stopping is set
     * by callers in the package and survives reset.
     */
    boolean completed = false;
    boolean stopping = false;

    public final float getProgress() {
        return this.reverse ? 1.0f - this.progress : this.progress;
    }

    public final float getSmoothedProgress() {
        float v = Easing.ease(this.progress);

        return this.reverse ? 1.0f - v : v;
    }

    public final void reset() {
        this.duration = 0f;
        this.elapsedTime = 0f;
        this.progress = 0f;
        this.state = 0;
    }

    public final void start(float aDuration, boolean r) {
        if(listener != null) listener.onStart();
        if(this.mode == 1) {
            if(!r) {
                // Mode 1 resumes from the current progress: progress 0.4 with duration 2 gives an
                // elapsed time of 0.8.
                if (this.progress >= 0 && this.progress <= 1) {
                    this.elapsedTime = this.progress * aDuration;
                }
            }
            else {
                if(this.progress >= 0 && this.progress <= 1) {
                    this.elapsedTime = this.progress * aDuration;
                }
            }
        }
        else {
            this.progress = 0f;
            this.elapsedTime = 0f;
        }
        this.duration = aDuration;
        this.state = 1;
        this.reverse = r;
    }

    public final void update(float dt) {
        // Gaps over 0.1 count as zero, so a stall does not jump the run ahead.
        if(dt > 0.1f) dt = 0;
        if(this.completed) {
            if(this.reverse) {
                this.state = 0;
            }
            else {
                this.state = 2;
            }
            this.completed = false;
            if(listener != null) listener.onEnd();
        }

        if(this.stopping) {
            this.state = 3;
            this.stopping = false;
            if(listener != null) listener.onEnd();
        }

        if(this.state == 1) {
            // Progress is taken before dt is added and needs a positive duration. With duration 2
            // and dt 0.5, successive updates give 0, 0.25, 0.5, 0.75 and 1; the next gives 1.25,
            // which clamps to 1 and flags completion.
            this.progress = this.elapsedTime / this.duration;
            if (this.progress > 1) {
                this.progress = 1;
                this.completed = true;
            }
            this.elapsedTime += dt;
        }
    }

    public final int getState() {
        return this.state;
    }

    /**
     * Runs again from the start with the same duration and direction, without telling the listener
     * (models call it from onAnimationStart, which the listener's onStart calls).
     */
    public final void restart() {
        this.progress = 0f;
        this.elapsedTime = 0f;
        this.state = 1;
    }

    public final int getMode() {
        return this.mode;
    }

    public final boolean isReverse() {
        return this.reverse;
    }
}
