/*
 * Holds a camera and the frame timer for one scene: bind stores the timer, and resize passes the
 * new viewport size to the camera, which rebuilds its projection and view matrices.
 */
package com.lordedor.pansy3d.engine.scene;

import android.content.Context;

import com.lordedor.pansy3d.engine.EngineResources;
import com.lordedor.pansy3d.engine.FrameTimer;

public class Scene {
	protected Camera camera = new Camera();

	public FrameTimer engine;

	Placeholder placeholder = new Placeholder();

	public void bind(Context context, FrameTimer engine, int width, int height,
			EngineResources resources) {
		this.engine = engine;
	}

	public void resize(int width, int height) {
		this.camera.setViewportSize(width, height);
	}

	public void advance(float dt) {
	}

	public void update() {
	}

	final class Placeholder {

	}
}
