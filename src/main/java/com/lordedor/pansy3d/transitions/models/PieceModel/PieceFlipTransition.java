/*
 * Plays a tile-flip transition between two scene textures by cutting the frame into a grid or
 * strips and turning each tile a quarter turn from the old picture to the new one. startAnimation
 * reads the frame flags, builds the pieces with their texture slices and start delays, update
 * feeds the animation progress to every piece's setProgress, and onSceneChanged draws either the
 * whole source frame or every piece. onInit must run first, since onSceneChanged does nothing
 * until the shader program and mesh exist.
 */
package com.lordedor.pansy3d.transitions.models.PieceModel;

import android.opengl.GLES20;

import com.lordedor.pansy3d.engine.EngineResources;
import com.lordedor.pansy3d.engine.model.Matrix2;
import com.lordedor.pansy3d.engine.model.RenderParams;
import com.lordedor.pansy3d.engine.model.Sprite;
import com.lordedor.pansy3d.engine.resourcemanager.MeshBuffer;
import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.engine.resourcemanager.TextureInfo;
import com.lordedor.pansy3d.engine.scene.Camera;
import com.lordedor.pansy3d.engine.smooth.Easing;

import java.nio.FloatBuffer;
import java.util.Random;

/**
 * 뒤집기 애니메이션(플립 트랜지션)을 처리한다
 */
public final class PieceFlipTransition extends Sprite {


    protected ShaderProgram shaderProgram = null;
    protected MeshBuffer solidShape = null;

    /**
     * Scale and position for drawing the undivided source frame while the animator is in state 0.
     */
    protected Matrix2 modelMatrix = new Matrix2();

    float width;            //현재 씬의 width
    float height;            //현재 씬의 height

    int columns;            //컬럼 수
    int rows;                //행 수

    float pieceWidth;        //각 조각의 width
    float pieceHeight;        //각 조각의 height

    /**
     * Mode 1 is a jittered grid with linear motion, mode 2 is single-direction strips with easing;
     * startAnimation picks one from the frame flags.
     */
    int transitionMode = 2;    //트랜지션 효과
    int texCoordLocation;    //텍스처 좌표 attribute 위치

    /**
     * 0 turns pieces about the Y axis and 1 about the X axis; startAnimation sets both this and
     * sign from the low four bits of frame.
     */
    protected int axis = 0;            //회전 axis
    protected float sign = 1.0f;    //애니메이션 회전 방향(+-)

    /**
     * Fraction of total progress that one piece spends turning: 0.5 in mode 1 and 0.4 in mode 2.
     */
    float overlap = 0.0f;

    float jitter;
    boolean reverse;                //역방향 재생 여부

    TextureInfo[] textures = new TextureInfo[2];    //이전/다음 장면의 텍스처
    /**
     * Indexed [row][column] and rebuilt on every startAnimation; before the first call rows and
     * columns are 0, so the update and draw loops do nothing.
     */
    FlipPiece[][] pieces;            //각 조각들을 가지고있는 배열

    int useDarknessLocation;
    int darknessLocation;

    Random random = new Random();

    /*
     * 한개의 이미지를 나눠서 트랜지션 처리하는 효과(Flip)에서 이미지를 나눠서 가지고 있는 각 조각들
     */
    final class FlipPiece {
        FloatBuffer texCoords;                //각 조각의 텍스처좌표(애니메이션에서 사용)
        /**
         * Start offset in 0..1, scaled by (1 - overlap) in setProgress, so a piece with delay 1
         * still finishes exactly at progress 1.
         */
        float delay;

        float centerX;                        //중심좌표 x
        float centerY;                        //중심좌표 y

        /**
         * Rebuilt every frame by setProgress; models[t] had matrices[t] attached in
         * startAnimation, which is how these rebuilt transforms reach draw.
         */
        com.lordedor.pansy3d.engine.common.Matrix2[] matrices = new com.lordedor.pansy3d.engine.common.Matrix2[2];
        Matrix2[] models = new Matrix2[2];
        /**
         * Darkness values for the old and new tile, always summing to 1.
         */
        float[] weights = new float[]{1.0f, 1.0f};

        TextureInfo[] pieceTextures = new TextureInfo[2];

        /*
         * 각 조각 정보를 업데이트한다.
         *
         * @param progress	현재 애니메이션 진행도
         */
        final void setProgress(float progress) {
            float p;

            /*
             * 전역 overlap 변수는 이전 장면과 다음 장면이 겹치는 구간을 나타내는 값이다.
             * 이전 장면에서 overlap 구간이 끝나면 다음 장면이 나타나야 하므로
             * 각 piece 별로 overlap 구간이 끝나는 시간이 다르다.
             * 이를 위해 각 piece의 delay 값과 overlap 구간으로 p를 계산한다.
             */
            if (reverse) p = (progress - (1f - overlap) * (1f - delay)) / overlap;
            else p = (progress - (1f - overlap) * delay) / overlap;

            // Outside its own window the piece rests at 0 (old picture) or 1 (new picture).
            if (p <= 0.0f) p = 0.0f;    //p값 클리핑
            if (p >= 1.0f) p = 1.0f;    //p값 클리핑

            if (transitionMode == 2) p = Easing.ease(p);

            // Edge length of one piece along the rotation direction, measured in the doubled
            // coordinate span that the piece centers use.
            float pw = width * 2 / (float) columns;
            if (axis == 1) pw = height * 2 / (float) rows;

            /* pivot rotation : 90 degree */
            float pivotRot = -90 * p;
            // pivotRot runs from 0 to -90 degrees as p goes 0 to 1; sign flips the turning
            // direction.
            float pivotRadian = (float) (pivotRot / 180.0f * Math.PI);

            /* approximation. */
            float dz = ((float) Math.sqrt(2) * pw * .5f - pw * .5f) * (float) Math.abs(Math.sin(pivotRadian * 2.0f)) * 1.2f;
            // sqrt(2)*pw/2 is half the diagonal of a square with side pw, and |sin(2θ)| peaks
            // mid-turn, so dz is pw/2 at p = 0 and p = 1 and about 0.75 pw at p = 0.5, pushing the
            // pair back while its corner swings toward the camera.
            dz += pw * .5f;

            /* pivot */
            matrices[0].setIdentity();
            // Old tile: held pw/2 off the pivot in z and turned by the current angle.
            matrices[0].scale(pieceWidth, pieceHeight, 1);

            if (axis == 0) {
                matrices[0].translate(0, 0, pw * .5f);
                matrices[0].rotate(sign * pivotRot, 0, 1, 0);
            } else if (axis == 1) {
                matrices[0].translate(0, 0, pw * .5f);
                matrices[0].rotate(sign * pivotRot, 1, 0, 0);
            }

            // Both tiles get the same center and depth shift so they turn as one block.
            matrices[0].translate(centerX, centerY, -1 - dz);

            /* new tile */
            matrices[1].setIdentity();
            // New tile: first stood at 90 degrees and offset pw/2 sideways, so at pivotRot = -90
            // it lies where the old tile began.
            matrices[1].scale(pieceWidth, pieceHeight, 1);

            if (axis == 0) {
                matrices[1].rotate(sign * 90, 0, 1, 0);
                matrices[1].translate(sign * pw * .5f, 0, 0);
                matrices[1].rotate(sign * pivotRot, 0, 1, 0);
            } else if (axis == 1) {
                matrices[1].rotate(sign * 90, 1, 0, 0);
                matrices[1].translate(0, sign * -pw * .5f, 0);
                matrices[1].rotate(sign * pivotRot, 1, 0, 0);
            }

            matrices[1].translate(centerX, centerY, -1 - dz);

            // Example: p = 0.25 gives darkness 0.75 on the old tile and 0.25 on the new one.
            weights[0] = 1.0f - p;
            weights[1] = p;
        }

        /**
         * 화면에 렌더링
         * */
        final void draw(Camera camera) {

            // Darkness is switched on only for piece drawing and switched off again at the end, so
            // the full-frame draw in state 0 is unaffected.
            ShaderProgram.setInt(useDarknessLocation, 1);

            pieceTextures[0] = sourceTexture;
            pieceTextures[1] = texture;

            shaderProgram.bindTexture(pieceTextures[0]);
            shaderProgram.draw(models[0], camera, null);
            // The uniform is written before solidShape.draw issues the draw, so each tile gets its
            // own weight.
            ShaderProgram.setFloat(darknessLocation, weights[0]);
            solidShape.draw();

            shaderProgram.bindTexture(pieceTextures[1]);
            shaderProgram.draw(models[1], camera, null);
            ShaderProgram.setFloat(darknessLocation, weights[1]);
            solidShape.draw();

            ShaderProgram.setInt(useDarknessLocation, 0);
        }

    }

    /**
     * Everything the pieces need is computed here from the frame flags, texture size and current
     * width/height; later scale changes do not move existing pieces.
     */
    @Override
    public final void startAnimation(float length, int type, boolean reverse, RenderParams listener) {
        super.startAnimation(length, type, reverse, listener);
        transitionMode = 1;
        // Bit 0x40000 selects mode 2; otherwise mode 1.
        if ((frame & 0x40000) == 0x40000) transitionMode = 2;
        this.reverse = reverse;
        swapTextures();

        // Cases 1–4 give the four straight directions; 5–8 are diagonal sweeps that all turn about
        // the Y axis. Other values keep the axis and sign from the previous call.
        switch (frame & 0xf) {
            case 1:
                sign = 1.0f;
                axis = 0;
                break;
            case 2:
                sign = -1.0f;
                axis = 0;
                break;
            case 3:
                sign = 1.0f;
                axis = 1;
                break;
            case 4:
                sign = -1.0f;
                axis = 1;
                break;
            case 5:
            case 6:
                sign = 1.0f;
                axis = 0;
                break;
            case 7:
            case 8:
                axis = 0;
                sign = -1.0f;
                break;
        }

        if (transitionMode == 1) overlap = 0.5f;
        else if (transitionMode == 2) overlap = 0.4f;

        //granularity
        float tw = getTextureWidth();
        float th = getTextureHeight();

        // Grid cell size in texture pixels; for example a 1080-pixel-wide texture gives 10 columns
        // in mode 1 and 27 in mode 2.
        float g = 100.0f;
        if (transitionMode == 2) g = 40.0f;

        //컬럼, 행 수 계산
        columns = (int) (tw / g);
        rows = (int) (th / g);

        // Mode 2 uses whole strips across the rotation axis: one row when turning about Y, one
        // column when turning about X.
        if (transitionMode == 2) {
            if (axis == 0) rows = 1;
            if (axis == 1) columns = 1;
        }

        pieceWidth = width / (float) columns;
        pieceHeight = height / (float) rows;

        //각 조각들의 배열선언
        pieces = new FlipPiece[rows][columns];

        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                FlipPiece p = new FlipPiece();

                float w = width * 2 / (float) columns;
                float h = height * 2 / (float) rows;

                // Centers span -width..width; for width 1 and 4 columns, w = 0.5 and column 0 sits
                // at 0 - 1 + 0.25 = -0.75.
                p.centerX = c * w - width * 2 / 2.0f + w / 2.0f;
                p.centerY = r * h - height * 2 / 2.0f + h / 2.0f;

                // Each piece owns two transform pairs, index 0 for the old tile and 1 for the new
                // one.
                for (int t = 0; t < 2; t++) {
                    p.models[t] = new Matrix2();
                    p.models[t].loadIdentity();
                    p.matrices[t] = new com.lordedor.pansy3d.engine.common.Matrix2();
                    p.models[t].attach(p.matrices[t]);
                }

                // Row r maps to v from (rows-r-1)/rows to (rows-r)/rows, so the row index runs
                // opposite to v; the six vertices form two triangles, 12 floats in all.
                float left = (float) c / (float) columns;
                float right = (float) (c + 1) / (float) columns;
                float top = (float) (rows - r) / (float) rows;
                float bottom = (float) (rows - r - 1) / (float) rows;

                /* initialize tex coords */
                p.texCoords = MeshBuffer.createFloatBuffer(new float[]{
                        left, bottom
                        , right, bottom
                        , left, top

                        , right, bottom
                        , right, top
                        , left, top
                }, 12);

                pieces[r][c] = p;
            }
        }

        jitter = length * 0.3f;

        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                FlipPiece p = pieces[r][c];

                // Mode 1 delay comes from the sweep pattern plus up to 0.5 of random jitter, so
                // neighbouring tiles start at slightly different times.
                if (transitionMode == 1) {
                    switch (frame & 0xf) {
                        case 1:
                            p.delay = (float) c / (float) columns;
                            break;

                        case 2:
                            p.delay = (float) (columns - c) / (float) columns;
                            break;

                        case 3:
                            p.delay = (float) r / (float) rows;
                            break;

                        case 4:
                            p.delay = (float) (rows - r) / (float) rows;
                            break;

                        case 5:
                            p.delay = (float) (c + r) / (float) (columns + rows);
                            break;

                        case 6:
                            p.delay = (float) (c - r + rows) / (float) (columns + rows);
                            break;

                        case 7:
                            p.delay = 1.0f - (float) (c - r + rows) / (float) (columns + rows);
                            break;

                        case 8:
                            p.delay = 1.0f - (float) (c + r) / (float) (columns + rows);
                            break;
                    }

                    /* apply jitter */
                    p.delay += (random.nextFloat()) * 0.5f;

                    // Clamping keeps delay in 0..1 so every piece's window ends by progress 1; for
                    // example c = 3 of 10 with jitter 0.9 gives 0.3 + 0.45 = 0.75.
                    if (p.delay < 0) p.delay = 0;
                    if (p.delay > 1) p.delay = 1;

                    // Reversed playback mirrors the start order.
                    if (reverse) p.delay = 1 - p.delay;
                } else if (transitionMode == 2) {
                    // Mode 2 has no jitter; reverse swaps to the opposite sweep so the strips run
                    // back the way they came.
                    switch (frame & 0xf) {
                        case 1:
                            p.delay = (float) c / (float) columns;

                            if (reverse) p.delay = (float) (columns - c) / (float) columns;

                            break;

                        case 2:
                            p.delay = (float) (columns - c) / (float) columns;

                            if (reverse) p.delay = (float) (c) / (float) columns;

                            break;

                        case 3:
                            p.delay = (float) r / (float) rows;

                            if (reverse) p.delay = (float) (rows - r) / (float) rows;

                            break;

                        case 4:
                            p.delay = (float) (rows - r) / (float) rows;

                            if (reverse) p.delay = (float) (r) / (float) rows;

                            break;
                    }
                }
            }
        }

    }    //startAnimation() end

    @Override
    public final void onAnimationStart() {

    }

    /**
     * Each frame the shared animation progress is turned into per-piece transforms here, ahead of
     * onSceneChanged drawing them.
     */
    @Override
    public final void update(float delta) {
        super.update(delta);

        float p = getAnimationProgress();    //현재 애니메이션의 진행도

        //각 조각별 progress 값을 설정
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                if (pieces[r][c] != null) pieces[r][c].setProgress(p);
            }
        }
    }

    @Override
    public final void onInit(int aWidth, int aHeight, EngineResources res) {
        super.onInit(aWidth, aHeight, res);
        // Shader, mesh and uniform locations are looked up once here; onSceneChanged returns early
        // until this has run.
        shaderProgram = res.programCache.getProgram(ShaderProgram.panelVs, ShaderProgram.panelFs);

        solidShape = res.resourceManager.getMesh("solidshape");

        texCoordLocation = shaderProgram.getAttribLocation("TextureCoord");

        // Sets the full-frame matrix used while no animation is running.
        modelMatrix.setPosition(0, 0, -1);
        modelMatrix.setScale(width, height, 1.0f);
        // onSceneChanged sets the TextureAlpha uniform to 1.
        textureAlphaHandle = shaderProgram.getUniformLocation("TextureAlpha");

        // Handles for the per-tile darkness switch and value used by FlipPiece.draw.
        useDarknessLocation = shaderProgram.getUniformLocation("UseDarkness");
        darknessLocation = shaderProgram.getUniformLocation("Darkness");
    }

    /**
     * Reloads the frame size and rescales only the full-frame matrix; piece sizes stay as
     * startAnimation left them.
     */
    @Override
    protected final void reset() {
        width = getWidthRatio();
        height = getScale();

        modelMatrix.setScale(width, height, 1.0f);
    }

    @Override
    public final void onSceneChanged(Camera camera) {
        // Nothing can be drawn before onInit has provided the shader and mesh.
        if (shaderProgram == null) return;
        if (solidShape == null) return;
        shaderProgram.use();
        shaderProgram.bindGeometry(solidShape);

        // Depth testing lets the old and new tile of a turning piece hide each other correctly; it
        // is switched off again at the end of this method.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        ShaderProgram.setFloat(textureAlphaHandle, 1.0f);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        textures[0] = sourceTexture;
        textures[1] = texture;

        // State 0 draws the untouched source frame; states 1 and 2 draw the pieces.
        if (animator.getState() == 0) {
            shaderProgram.bindTexture(textures[0]);

            shaderProgram.draw(modelMatrix, camera, null);
            solidShape.draw();
        }
        else if (animator.getState() == 1 || animator.getState() == 2) {
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < columns; c++) {
                    if (pieces[r][c] != null) {
                        // Each piece's texture slice is bound as the TextureCoord attribute before
                        // its two tiles are drawn.
                        ShaderProgram.setAttribPointer(texCoordLocation, 2, pieces[r][c].texCoords);
                        pieces[r][c].draw(camera);
                    }
                }
            }

        }

        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        shaderProgram.end();
    }

    /**
     * Same size refresh as reset, after the base class handles the new ratio.
     */
    @Override
    public final void onScaleChanged(float ratio) {
        super.onScaleChanged(ratio);

        width = getWidthRatio();
        height = getScale();

        modelMatrix.setScale(width, height, 1.0f);
    }

}
