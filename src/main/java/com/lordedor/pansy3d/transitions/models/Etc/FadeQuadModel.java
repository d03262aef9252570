/*
 * Crossfades between the source and target textures on one quad in two passes. The source is drawn
 * as a background through the basic program, then the target is blended over it through the
 * transition program, which reads the source on texture unit 1. startAnimation maps the frame
 * number to the indices sent as Flag, update picks the mode and rotation step from the frame and
 * resets the transform, and onSceneChanged turns the animator's progress into AniRatio and the
 * quad's scale and rotation. onInit must run first; until it has, drawing does nothing.
 */
package com.lordedor.pansy3d.transitions.models.Etc;

import android.opengl.GLES20;

import com.lordedor.pansy3d.engine.EngineResources;
import com.lordedor.pansy3d.engine.model.RenderParams;
import com.lordedor.pansy3d.engine.model.Sprite;
import com.lordedor.pansy3d.engine.model.Transform;
import com.lordedor.pansy3d.engine.resourcemanager.MeshBuffer;
import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.engine.scene.Camera;

public final class FadeQuadModel extends Sprite {
	protected ShaderProgram program = null;
	protected ShaderProgram solidProgram = null;
	protected MeshBuffer geometry = null;
	protected Transform transform;
	int aniRatioSlot;
	int samplerSlot;
	int useColorSlot;
	int solidUseColorSlot;
	int flagSlot;
	float scaleX, scaleY;
	/**
	 * Values sent to the Flag uniform. Frame 13 uses the same pair as frame 2, and frame 14 the
	 * same pair as frame 1.
	 */
	int frontIndex;
	int backIndex;
	/**
	 * Rotation passed to rotateZ in mode 1. update sets it to 0.03 for frame 1 and to -0.03 for
	 * frame 2.
	 */
	float fadeStep = 0.0f;
	// 2 runs the two-phase colour fade, 1 the zoom-and-rotate crossfade
	int mode = 1;
	/**
	 * Starts true. Mode 2 clears it, and this class never sets it back to true.
	 */
	boolean flag = true;

	public FadeQuadModel() {
	}

	@Override
	public final void onInit(int viewportWidth, int viewportHeight,
			EngineResources resources) {
		super.onInit(viewportWidth, viewportHeight, resources);
		program = resources.programCache.getProgram(ShaderProgram.transitionVs,
				ShaderProgram.transitionFs);
		solidProgram = resources.programCache.getProgram(
				ShaderProgram.basicVs, ShaderProgram.basicFs);
		geometry = resources.resourceManager.getMesh("quadshape");

		transform = new Transform();
		transform.translate(0f, 0f, -1f);

		// Uniform locations are looked up once.
		textureAlphaHandle = program.getUniformLocation("TextureAlpha");
		flagSlot = program.getUniformLocation("Flag");
		aniRatioSlot = program.getUniformLocation("AniRatio");
		samplerSlot = program.getUniformLocation("Sampler2");
		useColorSlot = program.getUniformLocation("UseColor");
		solidUseColorSlot = solidProgram.getUniformLocation("UseColor");
	}

	@Override
	protected final void reset() {
		// Doubling and then halving leaves scaleX equal to getWidthRatio() and scaleY equal to
		// getScale().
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

	@Override
	public final void startAnimation(float duration, int frame, boolean reverse,
			RenderParams listener) {
		// Frames not listed keep the indices from the previous call.
		if (frame == 1) {
			frontIndex = 0;
			backIndex = 1;
		} else if (frame == 2) {
			frontIndex = 1;
			backIndex = 0;
		} else if (frame == 3) {
			frontIndex = 2;
			backIndex = 3;
		} else if (frame == 4) {
			frontIndex = 3;
			backIndex = 2;
		} else if (frame == 13) {
			frontIndex = 1;
			backIndex = 0;
		} else if (frame == 14) {
			frontIndex = 0;
			backIndex = 1;
		}
		super.startAnimation(duration, frame, reverse, listener);
	}

	@Override
	public final void onSceneChanged(Camera camera) {
		if (solidProgram == null || program == null || geometry == null)
			return;

		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		float progress = animator.getProgress();
		solidProgram.use();

		solidProgram.bindGeometry(geometry);
		solidProgram.bindTexture(sourceTexture);

		// In mode 2 the background pass switches to UseColor 1 once progress reaches 0.2. In mode
		// 1 it always uses UseColor 0.
		if (mode == 2 && !(progress < .2)) {
			ShaderProgram.setInt(solidUseColorSlot, 1);
		} else {
			ShaderProgram.setInt(solidUseColorSlot, 0);
		}
		solidProgram.draw(transform, camera, null);
		geometry.draw();
		solidProgram.end();
		program.use();
		program.bindGeometry(geometry);

		GLES20.glEnable(GLES20.GL_CULL_FACE);

		if (mode == 2) {
			// The phase checks below use the progress before it is remapped
			double rawProgress = progress;
			// Worked values: 0.1 becomes 0.5, 0.195 is held at 1.0, 0.4 becomes (0.4 - 0.3) * 2 =
			// 0.2, and 0.6 becomes (0.6 - 0.2) * 1.5 = 0.6.
			if (rawProgress < .19) {
				progress = progress * 5;
			} else if (rawProgress >= .19 && rawProgress <= .2) {
				progress = 1.0f;
			} else if (rawProgress > .2 && rawProgress < 0.5) {
				progress = (progress - 0.3f) * 2.0f;
			} else {
				progress = (progress - 0.2f) * 1.5f;
			}
			// During the first phase the quad shows frontIndex with UseColor 1. After that phase,
			// or once flag is cleared, it shows backIndex with UseColor 0.
			if (rawProgress <= .2 && flag) {
				if (rawProgress == .2) {
					flag = false;
				} else {
					ShaderProgram.setInt(flagSlot, frontIndex);
					ShaderProgram.setInt(useColorSlot, 1);
				}
			} else {
				ShaderProgram.setInt(flagSlot, backIndex);
				ShaderProgram.setInt(useColorSlot, 0);
			}
		} else {
			// Above 0.95 the quad is at base scale with no rotation. Otherwise it grows by 0.03 *
			// (1 - progress) and turns by fadeStep * (1 - progress); for example, frame 1 at
			// progress 0.5 adds 0.015 to the scale and rotates by 0.015.
			if (progress > 0.95f) {
				this.transform.scale(scaleX, scaleY, 1.0f);
				transform.rotateZ(0.0f);
			} else if (progress == 0) {
				transform.scale(scaleX + 0.03f, scaleY + 0.03f, 1.0f);
				transform.rotateZ(fadeStep);
			} else {
				transform.scale(scaleX + 0.03f * (1 - progress), scaleY + 0.03f
						* (1 - progress), 1.0f);
				transform.rotateZ(fadeStep * (1 - progress));

			}
			ShaderProgram.setInt(flagSlot, frontIndex);
			ShaderProgram.setInt(useColorSlot, 0);
		}
		// Mode 2 sends the remapped progress, and mode 1 sends the raw animator progress.
		ShaderProgram.setFloat(aniRatioSlot, progress);

		program.draw(transform, camera, null);

		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
				GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
				GLES20.GL_LINEAR);
		GLES20.glFrontFace(GLES20.GL_CW);

		// The source goes to unit 1, where Sampler2 is pointed below, and the target goes to unit
		// 0.
		program.bindTexture(sourceTexture, 1);
		program.bindTexture(texture, 0);

		ShaderProgram.setInt(samplerSlot, 1);

		// The target is blended over the background by its source alpha, and blending is turned
		// off again right after this draw.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		geometry.draw();
		GLES20.glDisable(GLES20.GL_BLEND);

		program.end();
	}

	@Override
	public final void update(float dt) {
		super.update(dt);
		transform.scale(scaleX, scaleY, 1.0f);
		// Math.sin(0.0) is 0, so z is 0 and the quad is placed at z = -1.
		float z = (float) Math.abs(Math.sin(0.0));
		transform.identity();
		transform.translate(0, 0, -1 - z);
		// Frames 3 and 4 are not listed, so they keep the mode and fadeStep left from earlier
		// frames.
		switch (this.frame) {
		case 1:
			fadeStep = 0.03f;
			mode = 1;
			break;
		case 2:
			fadeStep = -0.03f;
			mode = 1;
			break;
		case 13:
			mode = 2;
			break;
		case 14:
			mode = 2;
			break;
		}

	}

	@Override
	public final void onAnimationStart() {
		// Swaps the textures, then restarts the animator from zero for the new transition.
		this.swapTextures();
		animator.reset();
	}

}
