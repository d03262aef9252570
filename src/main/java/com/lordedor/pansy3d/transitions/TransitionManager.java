/*
 * Tracks the scene being played and a pending model scene. activate makes the pending model the
 * current scene and returns it, and update advances the current scene by the given clock value.
 */
package com.lordedor.pansy3d.transitions;

import com.lordedor.pansy3d.engine.scene.Scene;
import com.lordedor.pansy3d.transitions.models.ModelTransitionScene;
import com.tf.base.TFLog;

public final class TransitionManager {

	public ModelTransitionScene pendingModel;
	public Scene currentScene;
	public Scene[] scenes = new Scene[3];
	public int fromIndex;
	public int toIndex;

	public final void update(float clock) {
		// Any exception from the scene's advance is logged at debug level and swallowed, so one
		// failing frame does not propagate to the caller.
		try {
			if (currentScene != null) {
				currentScene.advance(clock);
			}
		} catch (Exception e) {
			TFLog.debug(TFLog.Category.COMMON, e.getMessage(), e);
		}
	}

	public final ModelTransitionScene activate() {
		currentScene = pendingModel;
		return pendingModel;
	}
}
