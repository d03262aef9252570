/*
 * Swings the source image away to reveal the new one. planes[1] carries texture flat at z -9,
 * while planes[0] carries sourceTexture: it is shifted by half the turn span, turned by up to 90
 * degrees with progress, then shifted back and set at z -9 as well. The low 8 bits of frame pick
 * the case: 1 and 2 turn about Y in opposite senses, 3 and 4 about X. onSceneChanged turns depth
 * testing off and draws the new image first, so the source ends up on top by draw order.
 */
package com.lordedor.pansy3d.transitions.models.PairPanel;

import android.opengl.GLES20;

import com.lordedor.pansy3d.engine.EngineResources;
import com.lordedor.pansy3d.engine.common.Matrix2;
import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.engine.resourcemanager.TextureInfo;
import com.lordedor.pansy3d.engine.scene.Camera;
import com.lordedor.pansy3d.transitions.models.BaseTransitionModel;

final public class SlidePanelPair extends BaseTransitionModel 
{
	/**
	 * Attached to planes[0] and planes[1] in onInit; update edits them and onSceneChanged draws
	 * through the planes.
	 */
	private Matrix2[] matrices = new Matrix2[2];
	float[] alphas = { 1.0f, 1.0f };

	@Override
	public final void update(float dt)
	{
		float fWidth = (float)10 * getWidthRatio() / 2;
		float fHeight = (float)10 * getScale() / 2;
		
		super.update(dt);
		
		float direct = 0;
		// 하위 8비트가 방향
		int frame = this.frame & 0xff;
		// direct is the full span along the turn: 10 * getWidthRatio() for Y turns and 10 *
		// getScale() for X turns, so half of it equals fWidth or fHeight (5 each at ratio 1). Any
		// other low byte leaves direct 0 and matches no case, so the matrices keep their last
		// pose.
		if(frame == 1 || frame == 2){
			direct = 10 * getWidthRatio();
		}else if(frame == 3 || frame == 4){
			direct = 10 * getScale();
		}
		
		float fProgress = getAnimationProgress();
		
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		
		float angle = -90.0f * fProgress;
		
		switch(frame){
		
			case 1:
				
				//앞면
				matrices[0].setIdentity();
				matrices[0].scale(fWidth, fHeight, 1);
				matrices[0].translate(direct * 0.5f, 0.0f, 0.0f);
				
				alphas[0] = 1 - fProgress;
				
				//뒷면
				matrices[1].setIdentity();
				matrices[1].scale(fWidth, fHeight, 1);
				matrices[1].translate(0, 0, -9.0f);
				
				alphas[1] = fProgress;
				
				// At progress 0.5 the front panel is turned 45 degrees, and at progress 1 it is at
				// 90 degrees.
				matrices[0].rotate(angle, 0, 1, 0);
				matrices[0].translate(-direct * 0.5f , 0, -9.0f);
				
				break;
			
			case 2:

				//앞면
				matrices[0].setIdentity();
				matrices[0].scale(fWidth, fHeight, 1);
				matrices[0].translate(-direct * 0.5f, 0, 0.0f);
				
				alphas[0] = (1 - fProgress);
				
				//뒷면
				matrices[1].setIdentity();
				matrices[1].scale(fWidth, fHeight, 1);
				matrices[1].translate(0, 0, -9.0f);
				
				alphas[1] = fProgress;
				
				// Frames 2 and 4 use -angle and opposite shifts, turning the panel the other way.
				matrices[0].rotate(-angle, 0, 1, 0);
				matrices[0].translate(direct * 0.5f, 0.0f, -9.0f);
				
				break;
				
			case 3:
				
				//앞면
				matrices[0].setIdentity();
				matrices[0].scale(fWidth, fHeight, 1);
				matrices[0].translate(0, -direct * 0.5f, 0.0f);
				
				alphas[0] = (1 - fProgress);
				
				//뒷면
				matrices[1].setIdentity();
				matrices[1].scale(fWidth, fHeight, 1);
				matrices[1].translate(0, 0, -9.0f);
				
				alphas[1] = fProgress;
				
				matrices[0].rotate(angle, 1, 0, 0);
				matrices[0].translate(0, direct * 0.5f, -9.0f);
				break;
			
			case 4:
				
				//앞면
				matrices[0].setIdentity();
				matrices[0].scale(fWidth, fHeight, 1);
				matrices[0].translate(0, direct * 0.5f, 0.0f);
				
				alphas[0] = 1 - fProgress;
				
				//뒷면
				matrices[1].setIdentity();
				matrices[1].scale(fWidth, fHeight, 1);
				matrices[1].translate(0, 0, -9.0f);
				
				alphas[1] = fProgress;
				
				matrices[0].rotate(-angle, 1, 0, 0);
				matrices[0].translate(0, -direct * 0.5f, -9.0f);
				break;
		}
	}

	@Override
	protected final void reset()
	{
		
	}
	
	@Override
	public final void onInit(int tw, int th, EngineResources packResources)
	{
		super.onInit(tw, th, packResources);
		program = packResources.programCache.getProgram(ShaderProgram.panelVs, ShaderProgram.panelFs);
		geometry = packResources.resourceManager.getMesh("solidhasnormalshape");

		for (int i = 0; i < 2; i++)
		{
			planes[i].identity();
			matrices[i] = new Matrix2();
			planes[i].attach(matrices[i]);
		}
		textureAlphaHandle = program.getUniformLocation("TextureAlpha");
	}

	@Override
	public final void onAnimationStart()
	{
		this.swapTextures();
		animator.restart();
	}

	@Override
	public final void onSceneChanged(Camera camera)
	{
		if (program != null && geometry != null) 
		{
			program.use();
			program.bindGeometry(geometry);

			float fProgress = getAnimationProgress();
			// Linear filtering is used only at rest; nearest is used while the panel moves.
			int filter = (fProgress == 0 || fProgress == 1) ? GLES20.GL_LINEAR : GLES20.GL_NEAREST;
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);
			
			TextureInfo[] panelMeshes = new TextureInfo[2];
			panelMeshes[0] = sourceTexture;
			panelMeshes[1] = texture;

			// update turned depth testing on; it is switched off before these draws and not turned
			// back on here.
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);
			
			program.bindTexture(panelMeshes[1]);
			program.draw(planes[1], camera, null);
			geometry.draw();
			
			program.bindTexture(panelMeshes[0]);
			program.draw(planes[0], camera, null);
			geometry.draw();

			program.end();
		}
	}
}
