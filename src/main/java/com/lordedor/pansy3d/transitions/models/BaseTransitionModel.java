/*
 * Abstract sprite that draws the outgoing and incoming textures on two planes, using the basic
 * shader and the solid shape mesh. onInit fetches the program and mesh and creates one transform
 * per plane. onSceneChanged then draws the source texture with planes[0] and afterwards the
 * current texture with planes[1], both at full alpha.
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

public abstract class BaseTransitionModel extends Sprite {
	protected ShaderProgram program = null;
	protected MeshBuffer geometry = null;

	protected Transform[] planes;

	@Override
	public void onInit(int viewportWidth, int viewportHeight,
			EngineResources resources) {
		super.onInit(viewportWidth, viewportHeight, resources);
		program = resources.programCache.getProgram(
				ShaderProgram.basicVs, ShaderProgram.basicFs);
		geometry = resources.resourceManager.getMesh("solidshape");

		planes = new Transform[2];
		for (int i = 0; i < 2; i++) {
			planes[i] = new Transform();
		}

		textureAlphaHandle = program.getUniformLocation("TextureAlpha");

	}

	@Override
	public void onSceneChanged(Camera camera) {
		// Draws nothing until onInit has supplied the program and the mesh.
		if (program == null || geometry == null)
			return;
		program.use();
		program.bindGeometry(geometry);
		ShaderProgram.setFloat(textureAlphaHandle, 1.0f);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
				GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
				GLES20.GL_LINEAR);
		// Index i pairs textures[i] with planes[i], so the source texture always uses the first
		// transform and is drawn before the target.
		TextureInfo[] textures = { sourceTexture, texture };
		for (int i = 0; i < 2; i++) {
			program.bindTexture(textures[i]);
			program.draw(planes[i], camera, null);
			geometry.draw();
		}

		program.end();
	}

	@Override
	public void update(float clock) {
		super.update(clock);
	}

}
