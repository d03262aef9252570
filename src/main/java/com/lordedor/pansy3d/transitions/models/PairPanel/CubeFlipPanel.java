/*
 * Flips from the source texture to the new one. The source is split into two halves, and each
 * turns through 90 degrees while fading out. Behind them, a full-screen copy of the new texture on
 * frontModel moves from z -4 toward z -1. update caches the animator's progress and rebuilds the
 * matrices of the two active faces; onSceneChanged uses that cached progress for the fade, so
 * update must run first each frame. Unless flipped is set, a copy of the new image turned 180
 * degrees about X is drawn below it with ShadowOn.
 */
package com.lordedor.pansy3d.transitions.models.PairPanel;

import android.opengl.GLES20;

import com.lordedor.pansy3d.engine.EngineResources;
import com.lordedor.pansy3d.engine.model.Transform;
import com.lordedor.pansy3d.engine.model.RenderParams;
import com.lordedor.pansy3d.engine.model.Sprite;
import com.lordedor.pansy3d.engine.resourcemanager.MeshBuffer;
import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.engine.scene.Camera;

import java.nio.FloatBuffer;

// 화면을 반으로 나눈 두 면을 큐브처럼 90도 회전시키는 전환
final public class CubeFlipPanel extends Sprite 
{
	int textureCoordLoc;
	int useTextureAlphaLoc;
	int shadowOnLoc;
	protected ShaderProgram program = null;
	protected MeshBuffer shape = null;
	Transform frontModel = new Transform();
	Transform shadowModel = new Transform();
	PanelFace[] sides = { new PanelFace(1), new PanelFace(2), new PanelFace(3), new PanelFace(4) };
	/**
	 * Set from getWidthRatio() and getScale() in reset and onScaleChanged; both stay 1.0 until one of
	 * them runs.
	 */
	float panelWidth = 1.0f;
	float panelHeight = 1.0f;
	float progress = 0.0f;
	
	/**
	 * One half of the source image, with its own matrix-driven transform and UVs that pick which
	 * half of the texture it shows.
	 */
	final class PanelFace 
	{
		Transform transform = new Transform();
		com.lordedor.pansy3d.engine.common.Matrix2 matrix = new com.lordedor.pansy3d.engine.common.Matrix2();
		FloatBuffer uvBuffer;
		int side;
		
		public PanelFace(int s) 
		{
			matrix.setIdentity();
			transform.identity();
			transform.attach(matrix);
			side = s;
		}
		
		final void draw(Camera camera) 
		{
			program.draw(transform, camera, null);
			// Points TextureCoord at this face's UV pairs, two floats per vertex.
			ShaderProgram.setAttribPointer(textureCoordLoc, 2, uvBuffer);
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			shape.draw();
			GLES20.glDisable(GLES20.GL_BLEND);
		}
	}
	
	@Override
	public final void update(float dt)
	{
		super.update(dt);
		
		progress = animator.getProgress();
		
		float eyez = -1.0f; //전면
		float subz = -3.0f;
		
		// At progress 0.5, z is -1 + -3 * 0.5 = -2.5; the shadow shares that depth at y -2 *
		// panelHeight.
		frontModel.setPosition(0, 0, eyez + subz * (1.0f - progress));
		shadowModel.setPosition(0, -2 * panelHeight, eyez + subz * (1.0f - progress));
		
		// 12이면 위아래 면(3, 4), 그 외에는 좌우 면(1, 2)
		int start;
		if (this.frame == 11) 
		{
			start = 0;
		} 
		else if (this.frame == 12) 
		{
			start = 2;
		} 
		else 
		{
			start = 0;
		}
		
		for (int i = start; i < start + 2; i++) 
		{
			PanelFace pf = sides[i];
			// Side 1 shows u 0 to 0.5 and turns by +90*progress degrees about Y, while side 2
			// shows u 0.5 to 1 and turns the other way. Each matrix is rebuilt from identity every
			// frame, so nothing accumulates, and progress 0.5 gives 45 degrees.
			if (pf.side == 1) 
			{
				pf.matrix.setIdentity();
				pf.matrix.setScale(panelWidth / 2, panelHeight, 1.0f);
				pf.matrix.translate(panelWidth * 2.0f / 4.0f, 0, eyez);
				pf.matrix.rotate(90.0f * progress, 0, 1, 0);
				pf.matrix.translate(-panelWidth * 2 / 2.0f, 0, 0);
			}
			if (pf.side == 2) 
			{
				pf.matrix.setIdentity();
				pf.matrix.setScale(panelWidth / 2, panelHeight, 1.0f);
				pf.matrix.translate(-panelWidth * 2.0f / 4, 0, eyez);
				pf.matrix.rotate(-90.0f * progress, 0, 1, 0);
				pf.matrix.translate(panelWidth * 2 / 2.0f, 0, 0);
			}
			// Sides 3 and 4 do the same about X for the v 0 to 0.5 and v 0.5 to 1 halves, using
			// half the height instead of half the width.
			if (pf.side == 3) 
			{
				pf.matrix.setIdentity();
				pf.matrix.setScale(panelWidth, panelHeight / 2, 1.0f);
				pf.matrix.translate(0, -panelHeight * 2.0f / 4, eyez);
				pf.matrix.rotate(90.0f * progress, 1, 0, 0);
				pf.matrix.translate(0, panelHeight * 2 / 2.0f, 0);
			}
			if (pf.side == 4) 
			{
				pf.matrix.setIdentity();
				pf.matrix.setScale(panelWidth, panelHeight / 2, 1.0f);
				pf.matrix.translate(0, panelHeight * 2 / 4.0f, eyez);
				pf.matrix.rotate(-90.0f * progress, 1, 0, 0);
				pf.matrix.translate(0, -panelHeight * 2 / 2.0f, 0);
			}
		}
	}

	@Override
	public final void startAnimation(float duration, int frame, boolean reverse, RenderParams listener)
	{
		super.startAnimation(duration, frame, reverse, listener);
	}

	@Override
	protected final void reset()
	{
		panelWidth = getWidthRatio();
		panelHeight = getScale();
		frontModel.scale(panelWidth, panelHeight, 1);
		shadowModel.scale(panelWidth, panelHeight, 1);
	}

	@Override
	public final void onScaleChanged(float ratio)
	{
		super.onScaleChanged(ratio);
		panelWidth = getWidthRatio();
		panelHeight = getScale();
		frontModel.scale(panelWidth, panelHeight, 1);
		shadowModel.scale(panelWidth, panelHeight, 1);
	}

	@Override
	public final void onInit(int tw, int th, EngineResources packResources)
	{
		super.onInit(tw, th, packResources);
		program = packResources.programCache.getProgram(ShaderProgram.panelVs, ShaderProgram.panelFs);
		shape = packResources.resourceManager.getMesh("coloredshape");
		
		// Both models start at z -1; shadowModel gets its 180 degree X turn only once, here.
		float z = -1;
		frontModel.setPosition(0, 0, z);
		shadowModel.rotateX(180);
		shadowModel.setPosition(0, 0, z);
		
		textureCoordLoc = program.getAttribLocation("TextureCoord");
		// onSceneChanged writes the face alpha through the TextureAlpha uniform.
		textureAlphaHandle = program.getUniformLocation("TextureAlpha");
		useTextureAlphaLoc = program.getUniformLocation("UseTextureAlpha");

		shadowOnLoc = program.getUniformLocation("ShadowOn");
		float top, bottom, left, right;

		for (int i = 0; i < 4; i++) 
		{
			PanelFace pf = sides[i];

			if (pf.side == 1) 
			{
				top = 0;
				bottom = 1;
				left = 0;
				right = 0.5f;
			} 
			else if (pf.side == 2) 
			{
				top = 0;
				bottom = 1;
				left = 0.5f;
				right = 1;
			} 
			else if (pf.side == 3) 
			{
				top = 0;
				bottom = 0.5f;
				left = 0;
				right = 1;
			} 
			else if (pf.side == 4) 
			{
				top = 0.5f;
				bottom = 1;
				left = 0;
				right = 1;
			} 
			else 
			{
				top = 0;
				bottom = 0;
				left = 0;
				right = 0;
			}

			// Six u,v pairs for two triangles: (left,top), (right,top), (left,bottom), then
			// (right,top), (right,bottom), (left,bottom).
			pf.uvBuffer = MeshBuffer.createFloatBuffer(new float[] { left, top, right, top, left, bottom, right, top, right, bottom, left, bottom }, 12);
		}
	}

	@Override
	public final void onAnimationStart()
	{
		
	}

	@Override
	public final void onSceneChanged(Camera camera)
	{
		if (program != null && shape != null)
		{
			program.use();
			program.bindGeometry(shape);

			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			
			// In state 0 the source is drawn first, but since 0 is not 2 the else branch still
			// runs and draws the new texture on the same model afterwards.
			if(animator.getState() == 0){
				
				program.bindTexture(sourceTexture);
				program.draw(frontModel, camera, null);
				shape.draw();
			}
			
			// State 2 shows only the new image, with no faces or shadow.
			if(animator.getState() == 2){
				
				program.bindTexture(texture);
				program.draw(frontModel, camera, null);
				shape.draw();
			}else{
			
				program.bindTexture(texture);
				program.draw(frontModel, camera, null);
				shape.draw();
				
					if (!flipped)
					{
						GLES20.glEnable(GLES20.GL_BLEND);
						GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		
						// The shadow's 180 degree turn makes its triangles reach the screen with
						// the opposite winding, so CCW is used for this draw and CW is restored
						// after.
						GLES20.glFrontFace(GLES20.GL_CCW);
						ShaderProgram.setInt(shadowOnLoc, 1);
						program.draw(shadowModel, camera, null);
						shape.draw();
						ShaderProgram.setInt(shadowOnLoc, 0);
						GLES20.glFrontFace(GLES20.GL_CW);
						GLES20.glDisable(GLES20.GL_BLEND);
					}
				
				program.bindTexture(sourceTexture);
				
				ShaderProgram.setInt(useTextureAlphaLoc, 1);
				// At progress 0.25 the faces draw at alpha 0.75, reaching 0 at progress 1.
				ShaderProgram.setFloat(textureAlphaHandle, 1.0f - progress);
				
				// Must pick the same faces as update, since only their matrices are rebuilt there.
				int start;
				if (this.frame == 11) 
				{
					start = 0;
				} 
				else if (this.frame == 12) 
				{
					start = 2;
				} 
				else{
					start = 0;
				}
				
				for (int i = start; i < start + 2; i++) 
				{
					sides[i].draw(camera);
				}
				
				ShaderProgram.setInt(useTextureAlphaLoc, 0);
			}
			
			program.end();
		}
	}
}
