/*
 * Animates a three-phase fold between two full-screen panels. update splits the animator's
 * progress into thirds, eases each third from 0 to 1, and rewrites the matrices attached to the
 * two planes. onSceneChanged then draws the incoming texture on plane 1 and blends the outgoing
 * texture on plane 0 over it. The outgoing panel tilts back, then slides away along a direction
 * set by the inherited frame value while fading, and finally the incoming panel tilts upright.
 * foldAmount carries the fade from update to onSceneChanged, and onInit must run first because it
 * creates and attaches the matrices.
 */
package com.lordedor.pansy3d.transitions.models.Etc;

import android.opengl.GLES20;

import com.lordedor.pansy3d.engine.EngineResources;
import com.lordedor.pansy3d.engine.model.Matrix2;
import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.engine.resourcemanager.TextureInfo;
import com.lordedor.pansy3d.engine.scene.Camera;
import com.lordedor.pansy3d.engine.smooth.Easing;
import com.lordedor.pansy3d.transitions.models.BaseTransitionModel;

/**
 * The two planes are inherited; onInit attaches frontMatrices[i] to planes[i], so writing a
 * frontMatrices entry is how update moves the matching plane.
 */
public final class FoldTransition extends BaseTransitionModel {

    private com.lordedor.pansy3d.engine.common.Matrix2[] frontMatrices = new com.lordedor.pansy3d.engine.common.Matrix2[2];
    private com.lordedor.pansy3d.engine.common.Matrix2[] backMatrices = new com.lordedor.pansy3d.engine.common.Matrix2[2];

    Matrix2[] pageModels = new Matrix2[2];
    int useAlphaHandle;
    /**
     * Opacity taken off the outgoing panel, 0.8 times the eased phase progress and forced to 0 in
     * the first phase; at an eased value of 0.5 it is 0.4, so that panel draws at alpha 0.6.
     */
    float foldAmount = 0.0f;
    TextureInfo[] textures = new TextureInfo[2];

    @Override
    public final void onInit(int surfaceWidth, int surfaceHeight, EngineResources engine) {
        super.onInit(surfaceWidth, surfaceHeight, engine);

        program = engine.programCache.getProgram(ShaderProgram.panelVs, ShaderProgram.panelFs);
        geometry = engine.resourceManager.getMesh("coloredshape");

        int itemCount = 2;
        for (int i = 0; i < itemCount; i++) {
            planes[i].identity();

            frontMatrices[i] = new com.lordedor.pansy3d.engine.common.Matrix2();
            // From here on, update places each plane only through its attached frontMatrices
            // entry.
            planes[i].attach(frontMatrices[i]);

            pageModels[i] = new Matrix2();
            pageModels[i].loadIdentity();

            backMatrices[i] = new com.lordedor.pansy3d.engine.common.Matrix2();
            pageModels[i].attach(backMatrices[i]);
        }

        useAlphaHandle = program.getUniformLocation("UseTextureAlpha");
        alphaHandle = program.getUniformLocation("TextureAlpha");
    }

    @Override
    public final void update(float elapsedTime) {

        float width = getWidthRatio();
        float height = getScale();

        float renderWidth = 10.0f;
        float renderHeight = 10.0f;
        float renderDepth = -9.0f;
        // The base extent of 10 is halved and multiplied by the aspect values, so a width ratio of
        // 1.5 gives renderWidth 7.5.
        renderWidth = renderWidth * width / 2;
        renderHeight = renderHeight * height / 2;

        // super.update advances the animator, so the progress read next is this frame's.
        super.update(elapsedTime);
        float progress = animator.getProgress();
        float partProgressSize = 0.333333f;
        // Phase index 0 to 2; progress 1.0 gives 3, which the clamp turns into 2 so the last frame
        // stays in the final phase.
        int partIdx = (int) (progress * 3.0f);

        if (partIdx > 2) {
            partIdx = 2;
        }
        // progress inside the current third of the animation
        if (progress > partProgressSize) {
            // Example: progress 0.5 is in phase 1 and becomes 0.5 - 0.333333 ≈ 0.1667, which the
            // scaling below turns into 0.5.
            progress -= partIdx * partProgressSize;
        }

        // Stretches the phase fraction back to 0..1 before easing; at progress 1.0 the clamped
        // phase leaves 0.333334, and times 3 that is about 1.
        progress *= 3.0f;
        progress = Easing.ease(progress);

        float angle = (float) (65.0 * Math.PI / 180.0);
        float coeff = 3.0f;
        float overhead = 7.0f;
        // At full phase progress the in-plane offsets are cos 65° × 7 × 3 ≈ 8.87 and the depth
        // offset is sin 65° × 7 ≈ 6.34.
        float foldXOffset = (float) (Math.cos(angle)) * overhead * progress * coeff;
        float foldYOffset = (float) (Math.cos(angle)) * overhead * progress * coeff;
        float foldZOffset = (float) (Math.sin(angle)) * overhead * progress;
        // frame picks the slide direction: 2 negates X, then falls into case 1, which zeroes Y; 4
        // negates Y, then falls into 3, which zeroes X; 6, 7 and 8 negate Y, X or both; any other
        // value keeps a positive diagonal.
        switch (frame) {
            case 2:
                foldXOffset = -foldXOffset;
            case 1:
                foldYOffset = 0.0f;
                break;
            case 4:
                foldYOffset = -foldYOffset;
            case 3:
                foldXOffset = 0.0f;
                break;
            case 6:
                foldYOffset = -foldYOffset;
                break;
            case 7:
                foldXOffset = -foldXOffset;
                break;
            case 8:
                foldXOffset = -foldXOffset;
                foldYOffset = -foldYOffset;
                break;
        }

        float fixedSize = 0.5f;
        fixedSize += 0.3f;

        // fixedSize is 0.8, so the outgoing panel never fades below alpha 0.2.
        foldAmount = fixedSize * progress;

        switch (partIdx) {
            case 0:
                // Phase 0: both planes tilt together, reaching -25 degrees at the end of the
                // phase, with the rotation bracketed by opposite Y translations of 5 and the last
                // translate setting depth -9.
                for (int i = 0; i < frontMatrices.length; i++) {
                    frontMatrices[i].setIdentity();
                    frontMatrices[i].scale(renderWidth, renderHeight, 1.0f);
                    frontMatrices[i].translate(0.0f, 5.0f, 0.0f);
                    frontMatrices[i].rotate(-25.0f * progress, 1, 0, 0);
                    frontMatrices[i].translate(0.0f, -5.0f, renderDepth);
                }

                // No fading in this phase, overriding the value set above.
                foldAmount = 0.0f;
                break;
            case 1:
                // Phase 1: the outgoing plane keeps the full -25 degree tilt and is shifted by the
                // fold offsets, while plane 1 holds the tilt reached at the end of phase 0.
                frontMatrices[0].setIdentity();
                frontMatrices[0].scale(renderWidth, renderHeight, 1.0f);
                frontMatrices[0].translate(0.0f, 5.0f, 0.0f);
                frontMatrices[0].rotate(-25.0f, 1, 0, 0);
                frontMatrices[0].translate(foldXOffset, -5.0f - foldYOffset, renderDepth + foldZOffset);

                frontMatrices[1].setIdentity();
                frontMatrices[1].scale(renderWidth, renderHeight, 1.0f);
                frontMatrices[1].translate(0.0f, 5.0f, 0.0f);
                frontMatrices[1].rotate(-25.0f, 1, 0, 0);
                frontMatrices[1].translate(0.0f, -5.0f, renderDepth);
                break;
            case 2:
                // Phase 2: the outgoing plane's matrix drops to identity, and plane 1 untilts from
                // -25 degrees back to 0 as progress reaches 1.
                frontMatrices[0].setIdentity();

                frontMatrices[1].setIdentity();
                frontMatrices[1].scale(renderWidth, renderHeight, 1.0f);
                frontMatrices[1].translate(0.0f, 5.0f, 0.0f);
                frontMatrices[1].rotate(-25.0f * (1.0f - progress), 1, 0, 0);
                frontMatrices[1].translate(0.0f, -5.0f, renderDepth);
                break;

        }
    }

    @Override
    public final void onSceneChanged(Camera camera) {

        // Drawing is skipped until onInit has loaded the shader and mesh.
        if (program == null || geometry == null)
            return;

        program.use();
        program.bindGeometry(geometry);
        ShaderProgram.setFloat(alphaHandle, 1.0f);

        float progress = getAnimationProgress();
        // NEAREST filtering while the animation is in motion, LINEAR only when progress sits
        // exactly at 0 or 1.
        float param = GLES20.GL_NEAREST;
        if (progress == 0.0f || progress == 1.0f) {
            param = GLES20.GL_LINEAR;
        }

        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, param);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, param);
        // With depth testing off, draw order alone decides overlap: the plane drawn last lies on
        // top.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        textures[0] = sourceTexture;
        textures[1] = texture;

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // The incoming texture goes first at full opacity, so the outgoing panel drawn next blends
        // over it.
        program.bindTexture(textures[1]);
        ShaderProgram.setInt(useAlphaHandle, 1);
        ShaderProgram.setFloat(alphaHandle, 1.0f);
        program.draw(planes[1], camera, null);
        geometry.draw();

        ShaderProgram.setInt(useAlphaHandle, 1);
        // The outgoing panel fades by foldAmount from update.
        ShaderProgram.setFloat(alphaHandle, 1.0f - foldAmount);
        program.bindTexture(textures[0]);
        program.draw(planes[0], camera, null);
        geometry.draw();

        GLES20.glDisable(GLES20.GL_BLEND);
        ShaderProgram.setInt(useAlphaHandle, 0);
        program.end();
    }

    @Override
    public final void onAnimationStart() {
        // Textures are swapped before the animator restarts at zero progress.
        swapTextures();
        animator.reset();
    }

    @Override
    protected final void reset() {

    }
}
