/*
 * Flips between the source and target textures on two planes, the second turned 180 degrees from
 * the first. Both planes rotate together through a half turn as the animator goes from 0 to 1.
 * update computes the angle and pushes both planes back by |sin(angle)|, which is farthest at the
 * quarter turn. It picks the rotation axis and direction from the frame's low four bits and
 * chooses the texture for the side facing the viewer. onSceneChanged draws only the plane whose
 * cosine test matches that choice.
 */
package com.lordedor.pansy3d.transitions.models;

import android.opengl.GLES20;

import com.lordedor.pansy3d.engine.EngineResources;
import com.lordedor.pansy3d.engine.model.Sprite;
import com.lordedor.pansy3d.engine.model.Transform;
import com.lordedor.pansy3d.engine.resourcemanager.MeshBuffer;
import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.engine.scene.Camera;

public final class RotatingPlaneModel extends Sprite {
	protected ShaderProgram program = null;
	protected MeshBuffer geometry = null;
	protected Transform[] planes;
	float angle;
	float scaleX, scaleY;

	public RotatingPlaneModel() {
		planes = new Transform[2];
	}

	@Override
	public final void onInit(int viewportWidth, int viewportHeight,
			EngineResources resources) {
		super.onInit(viewportWidth, viewportHeight, resources);
		program = resources.programCache.getProgram(
				ShaderProgram.basicVs, ShaderProgram.basicFs);
		geometry = resources.resourceManager.getMesh("solidshape");

		for (int i = 0; i < 2; i++) {
			planes[i] = new Transform();
			planes[i].translate(0, 0, -1);
		}

		textureAlphaHandle = program.getUniformLocation("TextureAlpha");
	}

	@Override
	public final void onAnimationStart() {
		swapTextures();
		animator.reset();
	}

	@Override
	public final void onSceneChanged(Camera camera) {
		if (program == null || geometry == null)
			return;
		program.use();
		program.bindGeometry(geometry);
		// overlayTexture is chosen in update, so update must run before drawing for the texture to
		// match the angle.
		program.bindTexture(this.overlayTexture);

		// Front plane while facing the viewer, back plane once turned past 90 degrees
		if (Math.cos(this.angle) > 0.0f) {
			program.draw(planes[0], camera, null);
		} else {
			program.draw(planes[1], camera, null);
		}

		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
				GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
				GLES20.GL_LINEAR);

		ShaderProgram.setFloat(textureAlphaHandle, 1.0f);
		geometry.draw();

		program.end();
	}

	@Override
	public final void update(float dt) {
		super.update(dt);
		// Progress 0.25 gives degree -45, an angle of -π/4, and z ≈ 0.707, so both planes sit near
		// z = -1.707. At progress 0.5 the cosine reaches zero, and drawing moves to the back
		// plane.
		float degree = -animator.getProgress() * 90.0f * 2;
		angle = (float) (degree / 180.0f * Math.PI);
		float z = (float) Math.abs(Math.sin(angle));
		for (int i = 0; i < 2; i++) {
			planes[i].identity();
			planes[i].translate(0, 0, -1 - z);
		}

		// frame & 0xF keeps the low four bits, so 0x11 acts like frame 1. Frames 1 and 2 spin
		// about Y in opposite directions, 3 and 4 spin about X, and any other value leaves the
		// planes unrotated.
		switch (this.frame & 0xF) {
		case 1:
			planes[0].rotateY(degree);
			planes[1].rotateY(degree + 180f);
			break;
		case 2:
			planes[0].rotateY(-degree);
			planes[1].rotateY(-degree + 180f);
			break;
		case 3:
			planes[0].rotateX(degree);
			planes[1].rotateX(degree + 180f);
			break;
		case 4:
			planes[0].rotateX(-degree);
			planes[1].rotateX(-degree + 180f);
			break;
		}

		// The source shows for the first half of the turn and the target for the second, using the
		// same cosine test as onSceneChanged.
		if (Math.cos(angle) > 0.0f) {
			overlayTexture = sourceTexture;
		} else {
			overlayTexture = texture;
		}

	}

	@Override
	protected final void reset() {
		// Both planes get the same scale: the width ratio in x and the sprite scale in y.
		scaleX = getWidthRatio();
		scaleY = getScale();
		for (int i = 0; i < 2; i++)
			planes[i].scale(scaleX, scaleY, 1.0f);
	}

	@Override
	public final void onScaleChanged(float scaleFactor) {
		super.onScaleChanged(scaleFactor);
		scaleX = getWidthRatio();
		scaleY = getScale();

		for (int i = 0; i < 2; i++)
			planes[i].scale(scaleX, scaleY, 1.0f);
	}
}
