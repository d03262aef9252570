/*
 * Animates two textured panels that swing apart sideways and swap their front and back depths,
 * each followed by a blended copy turned 180° about X. onInit attaches a Matrix2 to each
 * base-class plane and to each of two extra Transforms used for the copies. update rebuilds all
 * four matrices from eased progress for frames 1 and 2. onSceneChanged draws each panel opaque and
 * then its copy with ShadowOn set and blending on.
 */
package com.lordedor.pansy3d.transitions.models.PairPanel;

import android.opengl.GLES20;

import com.lordedor.pansy3d.engine.EngineResources;
import com.lordedor.pansy3d.engine.common.Matrix2;
import com.lordedor.pansy3d.engine.model.Transform;
import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.engine.resourcemanager.TextureInfo;
import com.lordedor.pansy3d.engine.scene.Camera;
import com.lordedor.pansy3d.transitions.models.BaseTransitionModel;

public final class ShadowedPairPanel extends BaseTransitionModel {
    /**
     * Both arrays are attached in onInit and rewritten in place by update.
     */
    private Matrix2[] panelMatrices = new Matrix2[2];
    private Matrix2[] shadowMatrices = new Matrix2[2];
    Transform[] shadowModels = new Transform[2];
    /**
     * Refilled on every draw from sourceTexture and texture, in that order.
     */
    TextureInfo[] panelTextures = new TextureInfo[2];
    int shadowOnHandle;

    /**
     * 전환 시 발생하는 자원을 초기화/할당 합니다.
     * @param screenWidth 가로 폭을 의미합니다.
     * @param screenHeight 세로 높이를 의미합니다.
     * @param resources 엔진 내부에 존재하는 자원들을 관리하는 객체를 의미합니다.
     */
    @Override
    public final void onInit(int screenWidth, int screenHeight,
            EngineResources resources) {
        super.onInit(screenWidth, screenHeight, resources);

        program = resources.programCache.getProgram(
                ShaderProgram.panelVs, ShaderProgram.panelFs);
        geometry = resources.resourceManager.getMesh("coloredshape");
        for (int i = 0; i < 2; i++) {
            planes[i].identity();
            this.panelMatrices[i] = new Matrix2();
            planes[i].attach(this.panelMatrices[i]);
            shadowModels[i] = new Transform();
            shadowModels[i].identity();
            shadowMatrices[i] = new Matrix2();
            shadowModels[i].attach(shadowMatrices[i]);
        }
        shadowOnHandle = program.getUniformLocation("ShadowOn");
    }

    /**
     * 애니메이션 진행도에 따라 각 패널과 그림자의 변환 행렬을 갱신합니다.
     */
    @Override
    public final void update(float dt) {
        // Panel scale is the width ratio and the scale, each multiplied by 5, read before
        // super.update.
        final float sx = getWidthRatio() * 10.0f / 2.0f, sy = getScale() * 10.0f / 2.0f;
        super.update(dt);

        float progress = this.animator.getProgress();
        // Eased progress sin(progress·π/2) rises fast and then flattens, reaching 1 at progress 1.
        float eased = (float) Math.sin(progress * Math.PI * 0.5);
        // 진행도 절반 이후로는 두 패널의 앞뒤 거리가 바뀝니다.
        int index = (int) (eased * 2);
        // index is 0 while eased < 0.5, which is progress < 1/3 since sin(π/6) = 0.5, and 1 after
        // that; the clamp handles eased = 1 at the end.
        if (index > 1)
            index = 1;

        // 0 at both ends and 1 at eased 0.5, so the swing peaks at the moment index changes.
        float effect = (float) Math.sin(eased * Math.PI);
        // Depth testing is enabled here rather than in onSceneChanged.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        switch (frame) {
            case 1: {
                // The depths swap without a jump: at the start panel 0 is at -9 and panel 1 at
                // -19, both reach -14 when index flips, and at the end panel 0 is at -19 and panel
                // 1 at -9.
                float distance0 = index == 0 ? (-9.0f - effect * 5.0f) : (-9.0f-5.0f + (1.0f - effect) * -5.0f);
                float distance1 = index == 0 ? (-9.0f-5.0f + (1.0f - effect) * -5.0f) : (-9.0f - effect * 5.0f);

                // Panel 0 turns up to 45° about Y and slides up to 5 units toward -X, while panel
                // 1 does the opposite.
                panelMatrices[0].setIdentity();
                panelMatrices[0].scale(sx, sy, 1.0f);
                panelMatrices[0].rotate(45.f * effect, 0, 1, 0);
                panelMatrices[0].translate(-5.0f * effect, 0, distance0);
                shadowMatrices[0].setIdentity();

                // The copy repeats the panel's chain after a 180° turn about X, with an extra
                // shift of -2·sy on Y.
                shadowMatrices[0].rotate(180.f, 1, 0, 0);
                shadowMatrices[0].scale(sx, sy, 1.0f);
                shadowMatrices[0].rotate(45.f * effect, 0, 1, 0);
                shadowMatrices[0].translate(-5.0f * effect, -sy * 2, distance0);

                panelMatrices[1].setIdentity();
                panelMatrices[1].scale(sx, sy, 1.0f);
                panelMatrices[1].rotate(-45.f * effect, 0, 1, 0);
                panelMatrices[1].translate(5.0f * effect, 0, distance1);
                shadowMatrices[1].setIdentity();
                shadowMatrices[1].rotate(180.f, 1, 0, 0);
                shadowMatrices[1].scale(sx, sy, 1.0f);
                shadowMatrices[1].rotate(-45.f * effect, 0, 1, 0);
                shadowMatrices[1].translate(5.0f * effect, -sy * 2, distance1);

                break;
            }
            // Mirror of case 1, with the panels turning and sliding the other way; other frame
            // values leave all four matrices unchanged.
            case 2:
                float distance0 = index == 0 ? (-9.0f - effect * 5.0f) : (-9.0f-5.0f + (1.0f - effect) * -5.0f);
                float distance1 = index == 0 ? (-9.0f-5.0f + (1.0f - effect) * -5.0f) : (-9.0f - effect * 5.0f);

                panelMatrices[0].setIdentity();
                panelMatrices[0].scale(sx, sy, 1.0f);
                panelMatrices[0].rotate(-45.f * effect, 0, 1, 0);
                panelMatrices[0].translate(5.0f * effect, 0, distance0);
                shadowMatrices[0].setIdentity();

                shadowMatrices[0].rotate(180.f, 1, 0, 0);
                shadowMatrices[0].scale(sx, sy, 1.0f);
                shadowMatrices[0].rotate(-45.f * effect, 0, 1, 0);
                shadowMatrices[0].translate(5.0f * effect, -sy * 2, distance0);

                panelMatrices[1].setIdentity();
                panelMatrices[1].scale(sx, sy, 1.0f);
                panelMatrices[1].rotate(45.f * effect, 0, 1, 0);
                panelMatrices[1].translate(-5.0f * effect, 0, distance1);
                shadowMatrices[1].setIdentity();
                shadowMatrices[1].rotate(180.f, 1, 0, 0);
                shadowMatrices[1].scale(sx, sy, 1.0f);
                shadowMatrices[1].rotate(45.f * effect, 0, 1, 0);
                shadowMatrices[1].translate(-5.0f * effect, -sy * 2, distance1);
                break;
        }
    }

    /**
     * 렌더링을 수행합니다.
     */
    @Override
    public final void onSceneChanged(Camera camera) {
        // 무언가 잘못되었다면 렌더링에 상요되는 객체나, 쉐이더 프로그램 등이 없을 수 있습니다.
        if (this.program == null || geometry == null)
            return;
        // 전처리 (Geometry)
        program.use();
        program.bindGeometry(geometry);
        ShaderProgram.setFloat(this.textureAlphaHandle, 1.0f);
        // 전처리 (Texture Filter, Matrix, Texture)
        float progress = getAnimationProgress();

        // Linear filtering applies only when progress is exactly 0 or 1; nearest filtering is used
        // during the move.
        int filter = (progress == 0 || progress == 1) ? GLES20.GL_LINEAR : GLES20.GL_NEAREST;
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);
        // 각 패널에 대해 그림.

        panelTextures[0] = sourceTexture;
        panelTextures[1] = texture;

        // Each panel is followed by its copy before the next panel, so the order is panel 0, copy
        // 0, panel 1, copy 1.
        for (int i = 0; i < 2; i++) {
            program.bindTexture(panelTextures[i]);
            program.draw(planes[i], camera, null);
            geometry.draw();

            // Blending, the CCW front face and ShadowOn are set only around the copy's draw and
            // reset afterwards, so the next panel draws opaque with a CW front face and ShadowOn
            // at 0.
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glFrontFace(GLES20.GL_CCW);
            ShaderProgram.setInt(shadowOnHandle,1);
            program.draw(shadowModels[i], camera, null);
            geometry.draw();
            ShaderProgram.setInt(shadowOnHandle,0);
            GLES20.glFrontFace(GLES20.GL_CW);
            GLES20.glDisable(GLES20.GL_BLEND);
        }

        // 후처리
        program.end();
    }

    /**
     * 애니메이션 시작 시 호출됩니다.
     */
    @Override
    public final void onAnimationStart() {
        // swapTextures runs before the animator is reset; the matrices are rebuilt on the next
        // update.
        swapTextures();
        animator.reset();

    }

    @Override
    protected final void reset() {

    }
}
