/*
 * Animates two textured planes through a two-stage flip driven by the animator's progress: plane 0
 * shows the source texture and plane 1 shows the incoming texture. onInit attaches one matrix to
 * each base-class plane, and onAnimationStart swaps the textures and restarts the animator. update
 * then rebuilds both matrices from the eased progress, and onSceneChanged draws the planes with
 * depth testing off, choosing the draw order from the angle that update last stored. The first
 * half of the progress tilts the planes, yaws them apart and pushes them back; the second half
 * flips them 180 degrees about X while undoing the tilt and yaw. A frame value of 1 or 2 selects
 * one of two mirrored pivot layouts.
 */
package com.lordedor.pansy3d.transitions.models.Etc;

import android.opengl.GLES20;

import com.lordedor.pansy3d.engine.EngineResources;
import com.lordedor.pansy3d.engine.common.Matrix2;
import com.lordedor.pansy3d.engine.model.Transform;
import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.engine.resourcemanager.TextureInfo;
import com.lordedor.pansy3d.engine.scene.Camera;
import com.lordedor.pansy3d.engine.smooth.Easing;
import com.lordedor.pansy3d.transitions.models.BaseTransitionModel;

public final class DoubleFlipTransition extends BaseTransitionModel {
    /**
     * Last angle stored by update: 0 throughout the first half, and the flip angle (0 down to
     * -180) in the second half; onSceneChanged compares its magnitude with 70 to choose the draw
     * order.
     */
    float angle = 0.0f;
    /**
     * One matrix per plane, attached to planes[i] in onInit; update rewrites both from identity on
     * every frame, so no rotation carries over between frames.
     */
    private Matrix2[] matrices;
    private Matrix2[] modelMatrices;
    TextureInfo[] textures;
    Transform[] transforms;

    public DoubleFlipTransition() {
        this.matrices = new Matrix2[2];
        this.modelMatrices = new Matrix2[2];
        this.transforms = new Transform[2];
        this.textures = new TextureInfo[2];
    }

    @Override
    protected final void reset() {
    }

    @Override
    public final void onInit(int width, int height, EngineResources resources) {
        super.onInit(width, height, resources);
        this.program = resources.programCache.getProgram(ShaderProgram.basicVs, ShaderProgram.basicFs);
        this.geometry = resources.resourceManager.getMesh("solidshape");
        // Index 0 is the plane drawn with sourceTexture and index 1 the plane drawn with texture
        // in onSceneChanged; the same index selects the matrix that update builds.
        for (int i = 0; i < 2; i++) {
            this.planes[i].identity();
            this.matrices[i] = new Matrix2();
            this.planes[i].attach(this.matrices[i]);
            this.transforms[i] = new Transform();
            this.transforms[i].identity();
            this.modelMatrices[i] = new Matrix2();
            this.transforms[i].attach(this.modelMatrices[i]);
        }
    }

    @Override
    public final void onSceneChanged(Camera camera) {
        if (this.program != null && this.geometry != null) {
            this.program.use();
            this.program.bindGeometry(this.geometry);
            // Depth testing is off, so whichever plane is drawn second covers the other where they
            // overlap; this is why the branch below orders the two draws.
            GLES20.glDisable(2929);
            // Linear minification and magnification filtering for the bound 2D texture.
            GLES20.glTexParameterf(3553, 10241, 9729.0f);
            GLES20.glTexParameterf(3553, 10240, 9729.0f);
            this.textures[0] = this.sourceTexture;
            this.textures[1] = this.texture;
            // Past 70 degrees the first plane is drawn first so the second one ends up on top
            if (Math.abs(this.angle) > 70.0f) {
                this.program.bindTexture(this.textures[0]);
                this.program.draw(this.planes[0], camera, null);
                this.geometry.draw();
                this.program.bindTexture(this.textures[1]);
                this.program.draw(this.planes[1], camera, null);
                this.geometry.draw();
            } else {
                this.program.bindTexture(this.textures[1]);
                this.program.draw(this.planes[1], camera, null);
                this.geometry.draw();
                this.program.bindTexture(this.textures[0]);
                this.program.draw(this.planes[0], camera, null);
                this.geometry.draw();
            }
            this.program.end();
        }
    }

    @Override
    public final void onAnimationStart() {
        swapTextures();
        this.animator.reset();
    }

    @Override
    public final void update(float deltaTime) {
        // Both factors are the ratio times 5, so a width ratio of 1.2 gives scaleX = 6; they are
        // read before super.update runs.
        float scaleX = getWidthRatio() * 10.0f / 2.0f;
        float scale = getScale() * 10.0f / 2.0f;
        super.update(deltaTime);
        float progress = this.animator.getProgress();
        // i selects the half: progress below 0.5 gives 0, progress from 0.5 up gives 1, and
        // progress 1.0 gives 2, which is clamped back to 1.
        int i = (int) (2.0f * progress);
        if (i > 1) {
            i = 1;
        }
        // Each half of the animation is eased separately
        float ease = Easing.ease((progress > 0.5f ? progress - (((float) i) * 0.5f) : progress) * 2.0f);
        // Second-half flip angle, from 0 to -180 as ease goes from 0 to 1; an ease of 0.5 gives
        // -90.
        float flipAngle = (((-ease) * 90.0f) * 2.0f) - 0.0f;
        // Frame 1 pivots the yaw around x = +5 and frame 2 around x = -5 with the signs mirrored;
        // any other frame value leaves the matrices untouched.
        if (this.frame == 1) {
            switch (i) {
                // First half: both matrices restart from the scale. The planes then tilt about X
                // by up to -41.25 degrees once ease passes 0.25, yaw by 55 * ease in opposite
                // directions, and move 9 units back.
                case 0:
                    this.angle = 0.0f;
                    this.matrices[0].setIdentity();
                    this.matrices[0].scale(scaleX, scale, 1.0f);
                    this.matrices[1].setIdentity();
                    this.matrices[1].scale(scaleX, scale, 1.0f);
                    float delayedProgress = delayedProgress(ease);
                    // Each translate, rotate, translate triple rotates about an axis through x = 5
                    // instead of through the origin.
                    this.matrices[0].translate(5.0f, 0.0f, 0.0f);
                    this.matrices[0].rotate(-55.0f * delayedProgress, 1, 0, 0);
                    this.matrices[0].translate(-5.0f, 0.0f, 0.0f);
                    this.matrices[1].translate(5.0f, 0.0f, 0.0f);
                    // Plane 1 carries an extra 180-degree turn about X, so it faces away until the
                    // second-half flip brings it round.
                    this.matrices[1].rotate((180.0f + (delayedProgress * -55.0f)) - 0.0f, 1, 0, 0);
                    this.matrices[1].translate(-5.0f, 0.0f, 0.0f);
                    this.matrices[1].translate(5.0f, 0.0f, 0.0f);
                    this.matrices[1].rotate((ease * -55.0f) - 0.0f, 0, -1, 0);
                    // Besides undoing the pivot offset, the closing translate moves the plane 9
                    // units along -z and offsets y by ease / 5, up to 0.2, with opposite signs for
                    // the two planes.
                    this.matrices[1].translate(-5.0f, 0.0f - (ease / 5.0f), -9.0f);
                    this.matrices[0].translate(5.0f, 0.0f, 0.0f);
                    this.matrices[0].rotate((ease * 55.0f) - 0.0f, 0, 1, 0);
                    this.matrices[0].translate(-5.0f, 0.0f + (ease / 5.0f), -9.0f);
                    return;
                // Second half: every term at ease 0 equals the first half's value at ease 1. The
                // tilt (0.75 - 0.75 * ease) * -55 goes from -41.25 to 0, the yaw 55 * (1 - ease)
                // from 55 to 0, and the y offset 0.2 - ease / 5 from 0.2 to 0.
                case 1:
                    this.matrices[0].setIdentity();
                    this.matrices[0].scale(scaleX, scale, 1.0f);
                    this.matrices[1].setIdentity();
                    this.matrices[1].scale(scaleX, scale, 1.0f);
                    this.matrices[0].translate(5.0f, 0.0f, 0.0f);
                    this.matrices[0].rotate(((0.75f - ((ease / 4.0f) * 3.0f)) * -55.0f) - 0.0f, 1, 0, 0);
                    this.matrices[0].translate(-5.0f, 0.0f, 0.0f);
                    this.matrices[1].translate(5.0f, 0.0f, 0.0f);
                    this.matrices[1].rotate(((0.75f - ((ease / 4.0f) * 3.0f)) * -55.0f) - 0.0f, 1, 0, 0);
                    this.matrices[1].translate(-5.0f, 0.0f, 0.0f);
                    this.matrices[0].translate(0.0f, 0.0f, 0.0f);
                    // Plane 0 turns by flipAngle and plane 1 by flipAngle + 180, so at -180 plane
                    // 1 faces front and plane 0 faces away.
                    this.matrices[0].rotate(flipAngle, 1, 0, 0);
                    this.matrices[0].translate(0.0f, 0.0f, 0.0f);
                    this.matrices[1].translate(0.0f, 0.0f, 0.0f);
                    this.matrices[1].rotate((180.0f + flipAngle) - 0.0f, 1, 0, 0);
                    this.matrices[1].translate(0.0f, 0.0f, 0.0f);
                    this.matrices[0].translate(5.0f, 0.0f, 0.0f);
                    this.matrices[0].rotate(55.0f * (1.0f - ease), 0, 1, 0);
                    this.matrices[0].translate(-5.0f, 0.0f + (0.2f - (ease / 5.0f)), -9.0f);
                    this.matrices[1].translate(5.0f, 0.0f, 0.0f);
                    this.matrices[1].rotate((1.0f - ease) * -55.0f, 0, -1, 0);
                    this.matrices[1].translate(-5.0f, 0.0f - (0.2f - (ease / 5.0f)), -9.0f);
                    this.angle = flipAngle;
                    return;
                default:
                    return;
            }
        } else if (this.frame == 2) {
            // Same motions as frame 1, but the yaw pivots around x = -5 and the yaw signs are
            // reversed.
            switch (i) {
                case 0:
                    this.angle = 0.0f;
                    this.matrices[0].setIdentity();
                    this.matrices[0].scale(scaleX, scale, 1.0f);
                    this.matrices[1].setIdentity();
                    this.matrices[1].scale(scaleX, scale, 1.0f);
                    float delayedProgress2 = delayedProgress(ease);
                    this.matrices[1].translate(5.0f, 0.0f, 0.0f);
                    this.matrices[1].rotate((180.0f + (delayedProgress2 * -55.0f)) - 0.0f, 1, 0, 0);
                    this.matrices[1].translate(-5.0f, 0.0f, 0.0f);
                    this.matrices[0].translate(5.0f, 0.0f, 0.0f);
                    this.matrices[0].rotate((delayedProgress2 * -55.0f) - 0.0f, 1, 0, 0);
                    this.matrices[0].translate(-5.0f, 0.0f, 0.0f);
                    this.matrices[1].translate(-5.0f, 0.0f, 0.0f);
                    this.matrices[1].rotate((ease * 55.0f) - 0.0f, 0, -1, 0);
                    this.matrices[1].translate(5.0f, 0.0f - (ease / 5.0f), -9.0f);
                    this.matrices[0].translate(-5.0f, 0.0f, 0.0f);
                    this.matrices[0].rotate((-55.0f) * ease, 0, 1, 0);
                    this.matrices[0].translate(5.0f, 0.0f + (ease / 5.0f), -9.0f);
                    return;
                case 1:
                    this.matrices[0].setIdentity();
                    this.matrices[0].scale(scaleX, scale, 1.0f);
                    this.matrices[1].setIdentity();
                    this.matrices[1].scale(scaleX, scale, 1.0f);
                    this.matrices[0].translate(5.0f, 0.0f, 0.0f);
                    this.matrices[0].rotate(((0.75f - ((ease / 4.0f) * 3.0f)) * -55.0f) - 0.0f, 1, 0, 0);
                    this.matrices[0].translate(-5.0f, 0.0f, 0.0f);
                    this.matrices[1].translate(5.0f, 0.0f, 0.0f);
                    this.matrices[1].rotate(((0.75f - ((ease / 4.0f) * 3.0f)) * -55.0f) - 0.0f, 1, 0, 0);
                    this.matrices[1].translate(-5.0f, 0.0f, 0.0f);
                    this.matrices[0].translate(0.0f, 0.0f, 0.0f);
                    this.matrices[0].rotate(flipAngle, 1, 0, 0);
                    this.matrices[0].translate(0.0f, 0.0f, 0.0f);
                    this.matrices[1].translate(0.0f, 0.0f, 0.0f);
                    this.matrices[1].rotate((180.0f + flipAngle) - 0.0f, 1, 0, 0);
                    this.matrices[1].translate(0.0f, 0.0f, 0.0f);
                    this.matrices[0].translate(-5.0f, 0.0f, 0.0f);
                    this.matrices[0].rotate(-55.0f * (1.0f - ease), 0, 1, 0);
                    this.matrices[0].translate(5.0f, 0.0f + (0.2f - (ease / 5.0f)), -9.0f);
                    this.matrices[1].translate(-5.0f, 0.0f, 0.0f);
                    this.matrices[1].rotate(55.0f * (1.0f - ease), 0, -1, 0);
                    this.matrices[1].translate(5.0f, 0.0f - (0.2f - (ease / 5.0f)), -9.0f);
                    this.angle = flipAngle;
                    break;
            }
        }
    }

    /**
     * Holds the first-half tilt at 0 until eased progress passes 0.25, then rises linearly: 0.6
     * gives 0.35 and 1.0 gives 0.75, so the tilt peaks at 0.75 * -55 = -41.25 degrees.
     */
    private static float delayedProgress(float progress) {
        if (0.25f < progress) {
            return progress - 0.25f;
        }
        return 0.0f;
    }
}
