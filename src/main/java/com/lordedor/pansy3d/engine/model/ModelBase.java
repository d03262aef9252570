/*
 * Keeps the screen ratio as height over width, set by onInit and by resize; only resize passes the
 * new ratio on to onScaleChanged, and the other hooks do nothing here.
 */
package com.lordedor.pansy3d.engine.model;

import com.lordedor.pansy3d.engine.EngineResources;
import com.lordedor.pansy3d.engine.scene.Camera;

public class ModelBase {
    protected float ratio;

    public void onInit(int width, int height, EngineResources engineResources) {
        this.ratio = (float)height / (float)width;
    }

    public final void resize(int width, int height) {
        onScaleChanged(this.ratio = (float)height / (float)width);
    }

    /**
     * Returns the smaller of the ratio and its inverse, so 1080 by 1920 and 1920 by 1080 both give
     * 0.5625.
     */
    public float getScale() {
        return this.ratio > 1.0f ? 1.0f / this.ratio : this.ratio;
    }

    public float getWidthRatio() {
        return 1.0f;
    }

    public void onSceneChanged(Camera camera) {}

    public void update(float dt) {}

    public void onScaleChanged(float ratio) {}
}
