/*
 * Draws a slide transition as one or two shader passes over a single plane. onInit() fetches the
 * programs and the mesh from the engine's caches, onSceneChanged() draws each frame with the
 * animation progress, and reset() and onScaleChanged() size the plane to the view. Subclasses
 * choose only the shader ids, the mesh name and the Flag value, all fixed at construction.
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

/**
 * A transition drawn by one shader pair over a plane that fills the view: the outgoing slide on
 * Sampler (unit 0), the incoming one on Sampler2 (unit 1), AniRatio following the animation's
 * progress and Flag choosing the shader's direction. With a back pair (appear), the outgoing slide
 * is drawn by it first and the incoming one blended over it by the main pair.
 */
public abstract class ShaderTransitionModel extends Sprite {
    /**
     * Stays null until onInit(); onSceneChanged() draws nothing until both this and geometry are
     * set.
     */
    protected ShaderProgram program = null;
    /**
     * Null unless a back vertex shader id was given; when it is set, onSceneChanged() takes the
     * two-pass path.
     */
    protected ShaderProgram backProgram = null;
    protected MeshBuffer geometry = null;
    protected final Transform plane = new Transform();
    protected final int flag;
    private final int vertexShader;
    private final int fragmentShader;
    /**
     * A back vertex shader id of 0 means there is no back pass; the four-argument constructor
     * passes 0 for both back ids.
     */
    private final int backVertexShader;
    private final int backFragmentShader;
    private final String meshName;

    /**
     * The shader ids are read when the model is made, which SceneRenderer does after setting them.
     */
    protected ShaderTransitionModel(int vertexShader, int fragmentShader, String meshName, int flag) {
        this(vertexShader, fragmentShader, 0, 0, meshName, flag);
    }

    protected ShaderTransitionModel(int vertexShader, int fragmentShader, int backVertexShader,
            int backFragmentShader, String meshName, int flag) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        this.backVertexShader = backVertexShader;
        this.backFragmentShader = backFragmentShader;
        this.meshName = meshName;
        this.flag = flag;
    }

    @Override
    public void onInit(int width, int height, EngineResources resources) {
        super.onInit(width, height, resources);
        program = resources.programCache.getProgram(vertexShader, fragmentShader);
        if (backVertexShader != 0) {
            backProgram = resources.programCache.getProgram(backVertexShader, backFragmentShader);
        }
        geometry = resources.resourceManager.getMesh(meshName);
        // The plane sits at z = −1; reset() and onScaleChanged() change only its scale, never this
        // position.
        plane.setPosition(0.0f, 0.0f, -1.0f);
    }

    @Override
    public void onSceneChanged(Camera camera) {
        if (program == null || geometry == null)
            return;
        float progress = getAnimationProgress();
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        if (backProgram == null) {
            drawPass(program, sourceTexture, texture, progress, camera);
            return;
        }
        // The back pass gets only the outgoing slide on unit 0; the main pass then gets the
        // incoming slide, also alone on unit 0.
        drawPass(backProgram, sourceTexture, null, progress, camera);
        // Both passes lie in the same plane: the second is blended over the first without the
        // depth test.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);
        // With SRC_ALPHA blending, the main shader's output alpha sets the mix: an alpha of 0.25
        // keeps 75% of the back pass's colour.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        drawPass(program, texture, null, progress, camera);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    }

    /**
     * Uses one program and the mesh, binds the textures and sets the uniforms, draws the plane,
     * then ends the program. With a null second texture, this pass binds nothing to unit 1, though
     * Sampler2 still names unit 1.
     */
    private void drawPass(ShaderProgram pass, TextureInfo first, TextureInfo second, float progress,
            Camera camera) {
        pass.use();
        pass.bindGeometry(geometry);
        if (second != null) {
            pass.bindTexture(second, 1);
        }
        // Unit 0 last, so it stays the active unit.
        pass.bindTexture(first, 0);
        ShaderProgram.setInt(pass.getUniformLocation("Sampler2"), 1);
        ShaderProgram.setFloat(pass.getUniformLocation("AniRatio"), progress);
        ShaderProgram.setInt(pass.getUniformLocation("Flag"), flag);
        pass.draw(plane, camera, null);
        geometry.draw();
        pass.end();
    }

    @Override
    protected void reset() {
        // Scales the plane to the view, with the width ratio across and the scale upright, as
        // onScaleChanged() does after its super call.
        plane.scale(getWidthRatio(), getScale(), 1.0f);
    }

    @Override
    public void onScaleChanged(float ratio) {
        super.onScaleChanged(ratio);
        plane.scale(getWidthRatio(), getScale(), 1.0f);
    }
}
