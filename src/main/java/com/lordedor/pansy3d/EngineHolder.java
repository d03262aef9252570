/*
 * Holds the shared SceneRenderer and the callback type it uses to report per-frame progress.
 */
package com.lordedor.pansy3d;

import com.lordedor.pansy3d.engine.SceneRenderer;

public final class EngineHolder {
    public SceneRenderer engine;

    public interface FloatCallback {
        boolean accept(float val);
    }
}
