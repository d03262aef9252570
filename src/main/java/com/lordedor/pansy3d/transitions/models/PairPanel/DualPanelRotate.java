/*
 * Turns a two-faced cube. planes[0] carries sourceTexture facing the camera, and planes[1] carries
 * texture on the adjacent face, set 90 degrees away according to frame: 1 and 2 turn about Y in
 * opposite senses, 3 and 4 about X. For frames 1 to 4, update rebuilds the face matrices from
 * identity, then turns both faces by -90*progress (negated for frames 1 and 3) and pushes them
 * back by a distance that peaks halfway. Unless flipped is set, each face also gets a shadow copy
 * turned 180 degrees about X and drawn below it with ShadowOn. onSceneChanged only draws the poses
 * update left.
 */
package com.lordedor.pansy3d.transitions.models.PairPanel;

import android.opengl.GLES20;

import com.lordedor.pansy3d.engine.EngineResources;
import com.lordedor.pansy3d.engine.model.Transform;
import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.engine.resourcemanager.TextureInfo;
import com.lordedor.pansy3d.engine.scene.Camera;
import com.lordedor.pansy3d.transitions.models.BaseTransitionModel;

final public class DualPanelRotate extends BaseTransitionModel {

	/**
	 * onInit attaches frontMatrices[i] to planes[i] and shadowMatrices[i] to shadowTransforms[i];
	 * update edits the matrices and onSceneChanged draws through the transforms.
	 */
	private com.lordedor.pansy3d.engine.common.Matrix2[] frontMatrices = new com.lordedor.pansy3d.engine.common.Matrix2[2];
	private com.lordedor.pansy3d.engine.common.Matrix2[] shadowMatrices = new com.lordedor.pansy3d.engine.common.Matrix2[2];

	Transform[] shadowTransforms = new Transform[2];
	float[] alphas = { 1.0f, 1.0f };
	/**
	 * Refilled in every onSceneChanged with index 0 as the source texture and index 1 as the new
	 * one, pairing with planes[0] and planes[1].
	 */
	TextureInfo[] panelMeshes = new TextureInfo[2];
	int shadowOnLoc;

	@Override
	public final void update(float dt) {

		// Half extents: getWidthRatio() of 1.0 gives 5, the same as the fixed 5.0 offsets below.
		float fWidth = 10 * getWidthRatio() / 2;
		float fHeight = 10 * getScale() / 2;

		super.update(dt);

		float fProgress = this.animator.getProgress();
		// Depth testing is switched on here and onSceneChanged leaves it on, so the two faces hide
		// each other where they cross.
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);

		// 진행 중에만 뒷면에 더해 줄 작은 회전각
		float flip = 0;
		// At rest the extra turn is zero, so the end poses are exact. While moving, the back face
		// gets 0.004 degrees, applied twice below for 0.008 in all.
		if (fProgress <= 0 || fProgress >= 0.99f)
			flip = 0;
		else
			flip = 0.004f;

		float angle = -90.0f * fProgress;
		float fAngle = (float) (angle / 180.f * Math.PI);

		// Worked values: fBound is about 7.07. At progress 0.5 the angle is -45 degrees, |sin(-90
		// degrees)| is 1 and fDistance is about 12.07 * 1.2 = 14.49, so the later z push is -9 -
		// 14.49 + 5 = -18.49. At progress 0 or 1 the sine is 0 and the push is -4. The absolute
		// value makes the later sign changes to angle irrelevant here.
		float fBound = (float)Math.sqrt(2) * 10 * 0.5f;
		float fTemp = 5.0f;
		// 회전 중 45도에서 가장 커지도록 패널을 뒤로 미는 거리
		float fDistance = (float) Math.abs(Math.sin(fAngle * 2)) * (fBound + fTemp) * 1.2f;

		switch (this.frame) {
		// All four frames share the front pose at z -5 and differ in the back face's 90 degree
		// turn and 5 unit offset; frames 1 and 3 also reverse angle and flip.
		case 1:

			// 앞면
			frontMatrices[0].setIdentity();
			frontMatrices[0].scale(fWidth, fHeight, 1);
			frontMatrices[0].translate(0, 0, -5.0f);
			// 그림자
			if (!flipped) {
				// 앞면 뒤집기
				shadowMatrices[0].setIdentity();
				shadowMatrices[0].rotate(180, 1, 0, 0);
				shadowMatrices[0].scale(fWidth, fHeight, 1);
				// The shadow sits one full panel height plus 5% below; with getScale() of 1,
				// fHeight is 5 and the offset is -10.5.
				shadowMatrices[0].translate(0, -fHeight * 2 * 1.05f, -5.0f);
			}

			alphas[0] = (1 - fProgress);

			// 뒷면
			frontMatrices[1].setIdentity();
			frontMatrices[1].scale(fWidth, fHeight, 1);
			frontMatrices[1].rotate(-90, 0, 1, 0);
			frontMatrices[1].translate(5.0f, 0, 0);

			// 뒷면 그림자
			if (!flipped) {
				// 여기도 뒤집기
				shadowMatrices[1].setIdentity();
				shadowMatrices[1].rotate(180, 1, 0, 0);
				shadowMatrices[1].scale(fWidth, fHeight, 1);
				shadowMatrices[1].rotate(-90, 0, 1, 0);
				shadowMatrices[1].translate(5.0f, -fHeight * 2 * 1.05f, 0.0f);
			}

			alphas[1] = fProgress;

			angle = -angle;

			flip = -flip;

			break;
		case 2:

			// 앞면
			frontMatrices[0].setIdentity();
			frontMatrices[0].scale(fWidth, fHeight, 1);
			frontMatrices[0].translate(0, 0, -5.0f);
			// 그림자
			if (!flipped) {
				// 앞면 뒤집기
				shadowMatrices[0].setIdentity();
				shadowMatrices[0].rotate(180, 1, 0, 0);
				shadowMatrices[0].scale(fWidth, fHeight, 1);
				shadowMatrices[0].translate(0, -fHeight * 2 * 1.05f, -5.0f);
			}
			alphas[0] = (1 - fProgress);

			// 뒷면
			frontMatrices[1].setIdentity();
			frontMatrices[1].scale(fWidth, fHeight, 1);
			frontMatrices[1].rotate(90, 0, 1, 0);
			frontMatrices[1].translate(-5.0f, 0, 0);

			// 뒷면 그림자
			if (!flipped) {
				// 여기도 뒤집기
				shadowMatrices[1].setIdentity();
				shadowMatrices[1].rotate(180, 1, 0, 0);
				shadowMatrices[1].scale(fWidth, fHeight, 1);
				shadowMatrices[1].rotate(90, 0, 1, 0);
				shadowMatrices[1].translate(-5.0f, -fHeight * 2 * 1.05f, 0.0f);
			}

			alphas[1] = fProgress;

			break;
		case 3:

			// 앞면
			frontMatrices[0].setIdentity();
			frontMatrices[0].scale(fWidth, fHeight, 1);
			frontMatrices[0].translate(0, 0, -5.0f);
			// 그림자
			if (!flipped) {
				// 앞면 뒤집기
				shadowMatrices[0].setIdentity();
				shadowMatrices[0].rotate(180, 1, 0, 0);
				shadowMatrices[0].scale(fWidth, fHeight, 1);
				shadowMatrices[0].translate(0, -fHeight * 2 * 1.05f, -5.0f);
			}

			alphas[0] = (1 - fProgress);

			// 뒷면
			frontMatrices[1].setIdentity();
			frontMatrices[1].scale(fWidth, fHeight, 1);
			frontMatrices[1].rotate(-90, 1, 0, 0);
			frontMatrices[1].translate(0, -5.0f, 0);

			// 뒷면 그림자
			if (!flipped) {
				// 여기도 뒤집기
				shadowMatrices[1].setIdentity();
				shadowMatrices[1].rotate(180, 1, 0, 0);
				shadowMatrices[1].scale(fWidth, fHeight, 1);
				shadowMatrices[1].rotate(-90, 1, 0, 0);
				shadowMatrices[1].translate(0, -5.0f, fHeight * 2 * 1.05f);
			}

			alphas[1] = fProgress;

			angle = -angle;
			flip = -flip;
			
			break;
		case 4:

			// 앞면
			frontMatrices[0].setIdentity();
			frontMatrices[0].scale(fWidth, fHeight, 1);
			frontMatrices[0].translate(0, 0, -5.0f);
			// 그림자
			if (!flipped) {
				// 앞면 뒤집기
				shadowMatrices[0].setIdentity();
				shadowMatrices[0].rotate(180, 1, 0, 0);
				shadowMatrices[0].scale(fWidth, fHeight, 1);
				shadowMatrices[0].translate(0, -fHeight * 2 * 1.05f, -5.0f);
			}

			alphas[0] = (1 - fProgress);

			// 뒷면
			frontMatrices[1].setIdentity();
			frontMatrices[1].scale(fWidth, fHeight, 1);
			frontMatrices[1].rotate(90, 1, 0, 0);
			frontMatrices[1].translate(0, 5.0f, 0);

			// 뒷면 그림자
			if (!flipped) {
				// 여기도 뒤집기
				shadowMatrices[1].setIdentity();
				shadowMatrices[1].rotate(180, 1, 0, 0);
				shadowMatrices[1].scale(fWidth, fHeight, 1);
				shadowMatrices[1].rotate(90, 1, 0, 0);
				shadowMatrices[1].translate(0, 5.0f, -fHeight * 2 * 1.05f);
			}

			alphas[1] = fProgress;

			break;
		default:
			break;
		}

		// 큐브효과를 적용하기 위해 회전을 시킨다
		if (this.frame == 1 || this.frame == 2) {
			// Applied after each case's pose, so both faces and both shadows turn by the same
			// angle about the same axis and take the same push back.
			for (int i = 0; i < 2; i++) {
				frontMatrices[i].rotate(angle, 0, 1, 0);

				if ((i != 0) && (flip != 0)) {
					frontMatrices[i].rotate(flip, 0, 1, 0);
					frontMatrices[i].rotate(flip, 0, 1, 0);
				}

				frontMatrices[i].translate(0, 0, -9.0f - fDistance + fTemp);

				shadowMatrices[i].rotate(angle, 0, 1, 0);
				shadowMatrices[i].translate(0, 0, -9.0f - fDistance + fTemp);
			}
		} else if (this.frame == 3 || this.frame == 4) {
			for (int i = 0; i < 2; i++) {
				frontMatrices[i].rotate(angle, 1, 0, 0);

				if ((i != 0) && (flip != 0)) {
					frontMatrices[i].rotate(flip, 1, 0, 0);
					frontMatrices[i].rotate(flip, 1, 0, 0);
				}

				frontMatrices[i].translate(0, 0, -9.0f - fDistance + fTemp);

				shadowMatrices[i].rotate(angle, 1, 0, 0);
				shadowMatrices[i].translate(0, 0, -9.0f - fDistance + fTemp);
			}
		}
	}

	/**
	 * Sizes are reread from getWidthRatio() and getScale() on every update, so nothing is kept here.
	 */
	@Override
	protected final void reset() {

	}

	@Override
	public final void onInit(int tw, int th, EngineResources packResources) {

		super.onInit(tw, th, packResources);
		program = packResources.programCache.getProgram(ShaderProgram.panelVs, ShaderProgram.panelFs);
		geometry = packResources.resourceManager.getMesh("coloredshape");

		for (int i = 0; i < 2; i++) {
			planes[i].identity();
			frontMatrices[i] = new com.lordedor.pansy3d.engine.common.Matrix2();
			planes[i].attach(frontMatrices[i]);

			shadowTransforms[i] = new Transform();
			shadowTransforms[i].identity();
			shadowMatrices[i] = new com.lordedor.pansy3d.engine.common.Matrix2();
			shadowTransforms[i].attach(shadowMatrices[i]);
		}

		shadowOnLoc = program.getUniformLocation("ShadowOn");

	}

	@Override
	public final void onAnimationStart() {

		// Swaps and restarts on every start, with no frame check.
		this.swapTextures();
		animator.restart();
	}

	@Override
	public final void onSceneChanged(Camera camera) {

		if (program != null && geometry != null) {

			program.use();
			program.bindGeometry(geometry);
			// TextureAlpha is set to 1.0 once for every draw below.
			ShaderProgram.setFloat(textureAlphaHandle, 1.0f);

			float fProgress = getAnimationProgress();

			// Linear filtering is used only when progress is exactly 0 or 1; nearest is used while
			// the faces move.
			int filter = (fProgress == 0 || fProgress == 1) ? GLES20.GL_LINEAR : GLES20.GL_NEAREST;
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);

			panelMeshes[0] = sourceTexture;
			panelMeshes[1] = texture;

			for (int i = 0; i < 2; i++) {

				GLES20.glEnable(GLES20.GL_BLEND);
				GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

				program.bindTexture(panelMeshes[i]);
				program.draw(planes[i], camera, null);
				geometry.draw();

				// Each shadow is drawn right after its face and only while flipped is false, with
				// the front-face winding switched to CCW for the 180 degree turn and set back to
				// CW.
				if (!flipped) {
					GLES20.glFrontFace(GLES20.GL_CCW);

						ShaderProgram.setInt(shadowOnLoc, 1);
						program.draw(shadowTransforms[i], camera, null);
						geometry.draw();
						ShaderProgram.setInt(shadowOnLoc, 0);
					
					GLES20.glFrontFace(GLES20.GL_CW);
					GLES20.glDisable(GLES20.GL_BLEND);
				}
			}

			program.end();
		}
	}
}
