/*
 * Shows one full-screen plane textured with either the source or the target, chosen from the
 * animator's direction and mode, with no motion of its own. onInit sets up the basic program, the
 * solid mesh and a transform pushed to z = -1. reset, onScaleChanged and update keep that
 * transform scaled to the width ratio and the sprite scale. Playing forward, modes 0 and 1 show
 * the source and mode 2 shows the target; reversed, modes 1 and 2 show the target and mode 0 shows
 * the source.
 */
package com.lordedor.pansy3d.transitions.models;

import android.opengl.GLES20;

import com.lordedor.pansy3d.engine.EngineResources;
import com.lordedor.pansy3d.engine.model.Sprite;
import com.lordedor.pansy3d.engine.model.Transform;
import com.lordedor.pansy3d.engine.resourcemanager.MeshBuffer;
import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.engine.resourcemanager.TextureInfo;
import com.lordedor.pansy3d.engine.scene.Camera;

public final class SidePlaneModel extends Sprite {
	protected ShaderProgram program = null;
	protected MeshBuffer geometry = null;
	protected Transform transform;
	/**
	 * Refilled on every draw: planes[0] is the texture seen first in the current direction, and
	 * planes[1] is the other one.
	 */
	TextureInfo[] planes;
	float scaleX, scaleY;

	public SidePlaneModel() {
		planes = new TextureInfo[2];
	}

	@Override
	public final void onInit(int viewportWidth, int viewportHeight,
			EngineResources resources) {
		super.onInit(viewportWidth, viewportHeight, resources);
		program = resources.programCache.getProgram(
				ShaderProgram.basicVs, ShaderProgram.basicFs);
		geometry = resources.resourceManager.getMesh("solidshape");

		transform = new Transform();
		transform.translate(0f, 0f, -1f);

		// Stores the location of the "TextureAlpha" uniform in textureAlphaHandle.
		textureAlphaHandle = program.getUniformLocation("TextureAlpha");
	}

	/**
	 * Starting the animation here swaps no textures and leaves the animator as it is.
	 */
	@Override
	public final void onAnimationStart() {

	}

	@Override
	public final void onSceneChanged(Camera camera) {
		if (program == null || geometry == null)
			return;
		program.use();
		program.bindGeometry(geometry);

		// For example, reversed with mode 1, planes[0] is the target, so the target is bound;
		// forward with mode 1 binds the source instead. A mode outside 0 to 2 binds no texture in
		// this call.
		if (animator.isReverse()) {
			planes[0] = this.texture;
			planes[1] = this.sourceTexture;

			if (animator.getMode() == 2 || animator.getMode() == 1) {
				program.bindTexture(planes[0]);
			} else if (animator.getMode() == 0) {
				program.bindTexture(planes[1]);
			}
		} else {
			planes[0] = this.sourceTexture;
			planes[1] = this.texture;

			if (animator.getMode() == 0 || animator.getMode() == 1) {
				program.bindTexture(planes[0]);
			} else if (animator.getMode() == 2) {
				program.bindTexture(planes[1]);
			}
		}
		program.draw(transform, camera, null);
		// Culling, clockwise front faces and no depth test are set for this draw. Only the depth
		// test is switched back on afterwards; culling and the front-face setting stay as set.
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		GLES20.glFrontFace(GLES20.GL_CW);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
				GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
				GLES20.GL_LINEAR);
		geometry.draw();
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		program.end();

	}

	@Override
	public final void update(float dt) {
		super.update(dt);
		// Reapplies each frame the scale stored by reset or onScaleChanged.
		transform.scale(scaleX, scaleY, 1.0f);
	}

	@Override
	protected final void reset() {
		// Doubling and then halving leaves scaleX equal to getWidthRatio(), for example 0.8 → 1.6 →
		// 0.8. The same holds for scaleY and getScale().
		scaleX = 2.0f * getWidthRatio();
		this.scaleX = scaleX / 2.0f;
		scaleY = 2.0f * getScale();
		this.scaleY = scaleY / 2.0f;
		transform.scale(scaleX, scaleY, 1.0f);
	}

	@Override
	public final void onScaleChanged(float scaleFactor) {
		super.onScaleChanged(scaleFactor);

		scaleX = 2.0f * getWidthRatio();
		this.scaleX = scaleX / 2.0f;
		scaleY = 2.0f * getScale();
		this.scaleY = scaleY / 2.0f;
		transform.scale(scaleX, scaleY, 1.0f);
	}

}
