/*
 * Animates two textured panels set at right angles that turn together by 90°, about Y for frames 1
 * and 2 or about X for frames 3 and 4, as progress goes from 0 to 1. onInit fetches the panel
 * shader and a mesh, and attaches one Matrix2 to each base-class plane. update rebuilds both
 * matrices and the per-panel darkness weights every frame. onSceneChanged draws sourceTexture on
 * planes[0] and texture on planes[1] with those matrices and weights, so update must run before
 * each draw.
 */
package com.lordedor.pansy3d.transitions.models.PairPanel;

import android.opengl.GLES20;

import com.lordedor.pansy3d.engine.EngineResources;
import com.lordedor.pansy3d.engine.common.Matrix2;
import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.engine.resourcemanager.TextureInfo;
import com.lordedor.pansy3d.engine.scene.Camera;
import com.lordedor.pansy3d.transitions.models.BaseTransitionModel;

public final class FoldingPairPanel extends BaseTransitionModel {

    /**
     * Attached to the planes in onInit and rewritten in place by update, so the planes are never
     * re-attached.
     */
    private Matrix2[] panelMatrices = new Matrix2[2];
    int useDarknessHandle;
    int darknessHandle;
    int useColorHandle;
    // darkness of front, back panel
    float[] panelWeights = { 1.0f, 1.0f };

    /**
     * 전환 시 발생하는 자원을 초기화/할당 합니다.
     * 
     * @param screenWidth
     *            가로 폭을 의미합니다.
     * @param screenHeight
     *            세로 높이를 의미합니다.
     * @param resources
     *            엔진 내부에 존재하는 자원들을 관리하는 객체를 의미합니다.
     */
    @Override
    public final void onInit(int screenWidth, int screenHeight, EngineResources resources) {
        super.onInit(screenWidth, screenHeight, resources);

        program = resources.programCache.getProgram(ShaderProgram.panelVs,
                ShaderProgram.panelFs);

        geometry = resources.resourceManager.getMesh("solidhasnormalshape");
        for (int i = 0; i < 2; i++) {
            planes[i].identity();
            this.panelMatrices[i] = new Matrix2();
            planes[i].attach(this.panelMatrices[i]);
        }
        useDarknessHandle = program.getUniformLocation("UseDarkness");
        darknessHandle = program.getUniformLocation("Darkness");
        useColorHandle = program.getUniformLocation("UseColor");
    }

    /**
     * 애니메이션 진행도에 따라 각 패널의 변환 행렬을 갱신합니다.
     */
    @Override
    public final void update(float delta) {
        final float sx = getWidthRatio();
        final float sy = getScale();
        super.update(delta);
        // Panel side in scene units: twice the width ratio for the Y-axis frames, and twice the
        // scale for frames 3 and 4, which turn about X.
        float scale = 2.f * sx;
        if (frame == 3 || frame == 4) {
            scale = 2.f * sy;
        }

        float progress = getAnimationProgress();
        // Depth testing is switched on here rather than in onSceneChanged, so drawing relies on
        // update having run.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        // 전환 중에만 추가로 약간 회전합니다.
        final float eps = (!(progress <= 0) && !(progress >= 0.99f)) ? 0.005f : 0.0f;

        // Runs from 0 to -90 as progress goes from 0 to 1; r is the same angle in radians, used
        // for the sine below.
        float angle = -180.0f / 2f * progress;
        float r = (float) (angle / 180f * Math.PI);
        // Half the diagonal of a square whose side is scale.
        float diag = (float) Math.sqrt(2.0) * scale * 0.5f;
        float effect = (float) Math.abs(Math.sin(r * 2f));
        // Pushes the pair further back mid-turn: effect = |sin 2r| is 0 at progress 0 and 1 and
        // reaches 1 at progress 0.5. With scale 2, offset goes from 1 up to (1.414 - 1) × 1.2 + 1
        // ≈ 1.497 and back to 1.
        float offset = effect * (diag - 1.0f * scale * 0.5f) * 1.2f + scale * 0.5f;

        float half = 1.0f * (scale * 0.5f);
        // Only the low four bits choose the case, so 0x11 acts like 1; values that map to none of
        // 1 to 4 leave both matrices and weights as they were.
        switch (frame & 0xF) {
            case 1: {
                // Panel 0 is shifted by half a side on Z, turned by angle about Y and pushed back
                // by 1 + offset; its darkness weight falls from 1 to 0.
                panelMatrices[0].setIdentity();
                panelMatrices[0].scale(sx, sy, 1.0f);
                panelMatrices[0].translate(0, 0, half);
                panelMatrices[0].rotate(angle, 0, 1, 0);
                panelMatrices[0].translate(0, 0, -1.0f - offset);
                this.panelWeights[0] = (float) (1.0f - progress);
                panelMatrices[1].setIdentity();
                panelMatrices[1].scale(sx, sy, 1.0f);
                // Panel 1 first turns 90° and shifts half a side on X, which sets it at a right
                // angle to panel 0, then takes the same turn and push back; its weight rises from
                // 0 to 1.
                panelMatrices[1].rotate(90.0f, 0, 1, 0);
                panelMatrices[1].translate(half, 0, 0);
                panelMatrices[1].rotate(angle, 0, 1, 0);

                // eps is 0.005 only while 0 < progress < 0.99 and is applied twice, so during the
                // move panel 1 turns 0.01 further than panel 0, and not at all at rest.
                if (eps != 0.0f) {
                    Matrix2 matrix = panelMatrices[1];
                    matrix.rotate(eps, 0, 1, 0);
                    Matrix2 matrix2 = panelMatrices[1];
                    matrix2.rotate(eps, 0, 1, 0);
                }
                panelMatrices[1].translate(0, 0, -1.0f - offset);
                this.panelWeights[1] = progress;
                break;
            }
            // Mirror of case 1: the turn, the 90° start, the edge shift and eps all change sign.
            case 2: {
                panelMatrices[0].setIdentity();
                panelMatrices[0].scale(sx, sy, 1.0f);
                panelMatrices[0].translate(0, 0, half);
                panelMatrices[0].rotate(-angle, 0, 1, 0);
                panelMatrices[0].translate(0, 0, -1.0f - offset);
                this.panelWeights[0] = (float) (1.0f - progress);
                panelMatrices[1].setIdentity();
                panelMatrices[1].scale(sx, sy, 1.0f);
                panelMatrices[1].rotate(-90.0f, 0, 1, 0);
                panelMatrices[1].translate(-scale * 0.5f, 0, 0);
                panelMatrices[1].rotate(-angle, 0, 1, 0);
                if (eps != 0.0f) {
                    Matrix2 matrix = panelMatrices[1];
                    matrix.rotate(-eps, 0, 1, 0);
                    Matrix2 matrix2 = panelMatrices[1];
                    matrix2.rotate(-eps, 0, 1, 0);
                }
                panelMatrices[1].translate(0, 0, -1f - offset);
                this.panelWeights[1] = progress;
                break;
            }
            // Same construction as case 1 but about the X axis, with panel 1 shifted by -half on
            // Y.
            case 3: {
                panelMatrices[0].setIdentity();
                panelMatrices[0].scale(sx, sy, 1.0f);
                panelMatrices[0].translate(0, 0, half);
                panelMatrices[0].rotate(angle, 1, 0, 0);
                panelMatrices[0].translate(0, 0, -1.0f - offset);
                this.panelWeights[0] = (float) (1.0f - progress);
                panelMatrices[1].setIdentity();
                panelMatrices[1].scale(sx, sy, 1.0f);
                panelMatrices[1].rotate(90.0f, 1, 0, 0);
                panelMatrices[1].translate(0, -scale * 0.5f, 0);
                panelMatrices[1].rotate(angle, 1, 0, 0);
                if (eps != 0.0f) {
                    Matrix2 matrix = panelMatrices[1];
                    matrix.rotate(eps, 1, 0, 0);
                    Matrix2 matrix2 = panelMatrices[1];
                    matrix2.rotate(eps, 1, 0, 0);
                }
                panelMatrices[1].translate(0, 0, -1.0f - offset);
                this.panelWeights[1] = progress;
                break;
            }
            // Mirror of case 3: the signs flip and panel 1 is shifted by +half on Y.
            case 4: {
                panelMatrices[0].setIdentity();
                panelMatrices[0].scale(sx, sy, 1.0f);
                panelMatrices[0].translate(0, 0, half);
                panelMatrices[0].rotate(-angle, 1, 0, 0);
                panelMatrices[0].translate(0, 0, -1.0f - offset);
                this.panelWeights[0] = (float) (1.0f - progress);
                panelMatrices[1].setIdentity();
                panelMatrices[1].scale(sx, sy, 1.0f);
                panelMatrices[1].rotate(-90.0f, 1, 0, 0);
                panelMatrices[1].translate(0, half, 0);
                panelMatrices[1].rotate(-angle, 1, 0, 0);
                if (eps != 0.0f) {
                    Matrix2 matrix = panelMatrices[1];
                    matrix.rotate(-eps, 1, 0, 0);
                    Matrix2 matrix2 = panelMatrices[1];
                    matrix2.rotate(-eps, 1, 0, 0);
                }
                panelMatrices[1].translate(0, 0, -1.0f - offset);
                this.panelWeights[1] = progress;
                break;
            }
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
        // The TextureAlpha uniform is set to 1.0.
        ShaderProgram.setFloat(this.textureAlphaHandle, 1.0f);
        // 전처리 (Texture Filter, Matrix, Texture)
        float progress = getAnimationProgress();

        // Linear filtering applies only when progress is exactly 0 or 1; nearest filtering is used
        // while the panels move.
        int filter = (progress == 0 || progress == 1) ? GLES20.GL_LINEAR : GLES20.GL_NEAREST;
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);
        TextureInfo[] textures = {sourceTexture, texture};

        // Darkness is enabled for both panel draws and cleared after the loop; ShadowedPairPanel
        // asks the cache for the same panelVs/panelFs pair and never sets UseDarkness itself.
        ShaderProgram.setInt(useDarknessHandle, 1);
        // 각 패널에 대해 그림.
        for (int i = 0; i < 2; i++) {
            program.bindTexture(textures[i]);
            // UseColor is 1 only when this panel has no texture.
            ShaderProgram.setInt(useColorHandle, (textures[i] == null) ? 1 : 0);
            program.draw(planes[i], camera, null);
            // Set after program.draw and before geometry.draw, so each draw uses its own weight:
            // at progress 0.25, panel 0 gets 0.75 and panel 1 gets 0.25.
            ShaderProgram.setFloat(this.darknessHandle, this.panelWeights[i]);
            geometry.draw();
        }
        ShaderProgram.setInt(useDarknessHandle, 0);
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

    /**
     * Has nothing to restore, since update rebuilds the matrices from progress on every frame.
     */
    @Override
    protected final void reset() {

    }
}
