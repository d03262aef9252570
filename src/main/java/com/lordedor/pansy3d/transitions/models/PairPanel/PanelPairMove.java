/*
 * Holds the shared machinery of the panel transitions: update() advances the base animation and
 * then calls place() with its progress, and fit() sizes both planes to the view's width ratio and
 * scale, then re-places them when the model resets or the scale changes. onSceneChanged() draws
 * with the depth test off, so draw order rather than depth decides which panel covers the other.
 */
package com.lordedor.pansy3d.transitions.models.PairPanel;

import android.opengl.GLES20;

import com.lordedor.pansy3d.engine.scene.Camera;
import com.lordedor.pansy3d.transitions.models.BaseTransitionModel;

/**
 * The two slides as panels filling the view that move against each other: place() sets where the
 * outgoing (planes[0]) and incoming (planes[1]) panels stand at a progress. The incoming panel is
 * drawn over the outgoing one.
 */
abstract class PanelPairMove extends BaseTransitionModel {
    protected float panelWidth = 1.0f;
    protected float panelHeight = 1.0f;

    /**
     * Positions planes[0] and planes[1] for progress 0 (outgoing in view) to 1 (incoming in view);
     * a panel moved by 2 x panelWidth is just out of view at the side.
     */
    abstract void place(float progress);

    @Override
    public final void update(float dt) {
        super.update(dt);
        place(animator.getProgress());
    }

    @Override
    public final void onSceneChanged(Camera camera) {
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        super.onSceneChanged(camera);
        // The depth test is turned back on after the draw, so drawing after this model still uses
        // it.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    }

    @Override
    protected final void reset() {
        fit();
    }

    @Override
    public final void onScaleChanged(float ratio) {
        super.onScaleChanged(ratio);
        fit();
    }

    private void fit() {
        // With no planes yet nothing is sized, and panelWidth and panelHeight keep their last
        // values.
        if (planes == null) return;
        panelWidth = getWidthRatio();
        panelHeight = getScale();
        for (int i = 0; i < 2; i++) {
            planes[i].scale(panelWidth, panelHeight, 1.0f);
        }
        if (animator != null) {
            place(animator.getProgress());
        }
    }
}
