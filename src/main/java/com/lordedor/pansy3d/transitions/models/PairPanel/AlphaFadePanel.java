/*
 * Cross-fades between two textures on one plane: onSceneChanged draws sourceTexture opaque on
 * planes[0], then draws texture on the same plane with TextureAlpha set to the animation progress.
 * Both planes are rescaled from getWidthRatio() and getScale() in reset and onScaleChanged. Bit
 * 0x2000 of frame does two things: it stops onAnimationStart from swapping textures and restarting
 * the animator, and it takes the first pass out of the second pass's blend.
 */
package com.lordedor.pansy3d.transitions.models.PairPanel;

import android.opengl.GLES20;

import com.lordedor.pansy3d.engine.EngineResources;
import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.engine.scene.Camera;
import com.lordedor.pansy3d.transitions.models.BaseTransitionModel;

final public class AlphaFadePanel extends BaseTransitionModel {

	int useTextureAlphaLoc;
	float scaleX;
	float scaleY;

	@Override
	public final void update(float dt){
		
		super.update(dt);
	}
	
	@Override
	protected final void reset(){
		
		scaleX = getWidthRatio();
		scaleY = getScale();
		
		for (int i = 0; i < 2; i++) {
			planes[i].scale(scaleX, scaleY, 1);
		}
	}
	
	@Override
	public final void onScaleChanged(float ratio){
		
		super.onScaleChanged(ratio);
		
		scaleX = getWidthRatio();
		scaleY = getScale();
		
		for (int i = 0; i < 2; i++) {
			planes[i].scale(scaleX, scaleY, 1);
		}
	}

	@Override
	public final void onInit(int tw, int th, EngineResources packResources){
		
		super.onInit(tw, th, packResources);

		float z = -1;
		
		for (int i = 0; i < 2; i++) {
			planes[i].setPosition(0,0,z);
		}

		useTextureAlphaLoc = program.getUniformLocation("UseTextureAlpha");
		// The two passes below set the TextureAlpha uniform to 1.0 and to progress.
		textureAlphaHandle = program.getUniformLocation("TextureAlpha");
		
	}

	@Override
	public final void onAnimationStart(){

		// 0x2000 플래그가 없을 때만 텍스처를 바꾸고 다시 시작
		if ((this.frame & 0x2000) != 8192) {
			this.swapTextures();
			animator.restart();
		}
	}

	@Override
	public final void onSceneChanged(Camera camera){

		if (program != null && geometry != null) {

			program.use();
			program.bindGeometry(geometry);

			// With depth testing off, the second draw of planes[0] at the same position always
			// lands over the first.
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);

			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

			program.bindTexture(sourceTexture);
			ShaderProgram.setFloat(textureAlphaHandle, 1.0f);
			program.draw(planes[0], camera, null);
			geometry.draw();

			// At progress 0.25, a fragment alpha of 0.25 with the usual blend gives a quarter new
			// image over three quarters source.
			float fProgress = getAnimationProgress();
			
			GLES20.glEnable(GLES20.GL_BLEND);
			
			if ((this.frame & 0x2000) == 8192){
				// A destination factor of 0 drops the first pass, leaving only the new image
				// scaled by its own alpha.
				GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, 0);
			}else{
				GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			}
			
			program.bindTexture(texture);

			ShaderProgram.setInt(useTextureAlphaLoc, 1);
			ShaderProgram.setFloat(textureAlphaHandle, fProgress);
			program.draw(planes[0], camera, null);
			geometry.draw();
			// Cleared so that later draws with this program leave texture alpha off.
			ShaderProgram.setInt(useTextureAlphaLoc, 0);

			GLES20.glDisable(GLES20.GL_BLEND);
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			program.end();
		}
	}
}
