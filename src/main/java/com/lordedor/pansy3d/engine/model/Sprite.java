/*
 * Displays a texture-backed model whose on-screen size is fitted to the screen ratio through
 * SizeFit, and runs one Animator. It keeps two texture slots: setTexture refits from the new
 * texture's ratio when its size changes, while onScaleChanged refits from sourceTexture's ratio.
 * computeBounds turns the fitted ratios into a centered pixel rectangle, and update forwards each
 * frame's dt to the animator. onInit must run before startAnimation or isAnimating, since the
 * animator is created there.
 */
package com.lordedor.pansy3d.engine.model;

import android.graphics.Rect;

import com.lordedor.pansy3d.engine.EngineResources;
import com.lordedor.pansy3d.engine.resourcemanager.TextureInfo;
import com.lordedor.pansy3d.engine.scene.Camera;

public abstract class Sprite extends ModelBase {
    protected Animator animator;
    protected TextureInfo sourceTexture;
    protected TextureInfo texture;
    protected TextureInfo overlayTexture;
    protected SizeFit sizeFit;
    protected int textureAlphaHandle;
    protected int frame;
    protected int alphaHandle;
    public    boolean flipped = false;

    public Sprite() {
        this.overlayTexture = null;
        this.sizeFit = new SizeFit();
        this.animator = null;
    }

    @Override
    public void onInit(int width, int height, EngineResources engineResources) {
        super.onInit(width, height, engineResources);
        this.animator = new Animator();
    }

    /**
     * Sizes are compared with null counted as 0 by 0. Only a size change triggers fit and the
     * subclass reset, so a same-sized texture keeps the current fit.
     */
    public final synchronized void setTexture(TextureInfo srcTexture, TextureInfo targetTexture) {
        int oldWidth = this.texture != null ? this.texture.width : 0;
        int oldHeight = this.texture != null ? this.texture.height : 0;
        int newWidth = targetTexture != null ? targetTexture.width : 0;
        int newHeight = targetTexture != null ? targetTexture.height : 0;

        this.sourceTexture = srcTexture;
        this.texture = targetTexture;
        if(oldWidth != newWidth || oldHeight != newHeight) {
            // A null texture gives ratio 0, which fit ignores, so the old ratios stay.
            float ratio = this.texture != null ? (float)this.texture.height / (float)this.texture.width : 0;
            this.sizeFit.fit(this.ratio, ratio);
            this.reset();
        }
    }

    public final int getTextureWidth() {
        if(this.texture == null) return 0;
        return this.texture.width;
    }

    public final int getTextureHeight() {
        if(this.texture == null) return 0;
        return this.texture.height;
    }

    @Override
    public void onScaleChanged(float ratio) {
        super.onScaleChanged(ratio);
        float r = sourceTexture != null ? (float)sourceTexture.height / (float)sourceTexture.width : 0;
        this.sizeFit.fit(this.ratio, r);
    }

    @Override
    public final float getScale() {
        return this.sizeFit.heightRatio;
    }

    /**
     * The fitted width ratio.
     */
    @Override
    public final float getWidthRatio() {
        return this.sizeFit.widthRatio;
    }

    /**
     * Ratios are in units of camera width. A 1080 by 1920 camera with widthRatio 1 and heightRatio
     * 0.5 gives 1080 by 540, so left is 0, right 1080, top 690 and bottom 1230.
     */
    public final void computeBounds(Camera cam, Rect rect) {
        float eyeDistance = cam.width;
        float viewHeight = cam.height;
        float widthInEye = this.sizeFit.widthRatio * eyeDistance;
        float heightInEye = this.sizeFit.heightRatio * eyeDistance;

        rect.left = ((int) ((eyeDistance - widthInEye) / 2f));
        rect.right = ((int) ((eyeDistance + widthInEye) / 2f));
        rect.top = ((int) ((viewHeight - heightInEye) / 2f));
        rect.bottom = ((int) ((viewHeight + heightInEye) / 2f));
    }

    @Override
    public void update(float dt) {
        super.update(dt);
        if(this.animator != null) {
            this.animator.update(dt);
        }
    }

    public void startAnimation(float second, int toFrame, boolean isReverse, RenderParams listener) {
        this.frame = toFrame;
        // The listener is attached before start so that start's onStart call reaches it.
        this.animator.listener = listener;
        this.animator.start(second, isReverse);
    }

    /**
     * Only a running animation stops. reset zeroes the state, then stopping makes the next update
     * set the stopped state 3 and fire onEnd.
     */
    public final void stopAnimation() {
        if(this.animator == null) return;
        if(this.animator.getState() != 1) return;
        this.animator.stopping = true;
        this.animator.reset();
    }

    public final float getAnimationProgress() {
        return this.animator == null ? 0.0f : this.animator.getProgress();
    }

    /**
     * Swaps the two slots without refitting.
     */
    public final void swapTextures() {
        TextureInfo rToTexture = null;
        rToTexture = this.sourceTexture;
        this.sourceTexture = this.texture;
        this.texture = rToTexture;
    }

    public final boolean isAnimating() {
        // Mode 1 always counts as not animating.
        if(this.animator.mode == 1) return false;
        return this.animator.getState() == 1;
    }

    protected abstract void reset();

    public void onAnimationStart() {}

    public void onAnimationEnd() {}

    public final class SizeFit {
        public float widthRatio;
        public float heightRatio;

        /**
         * a is the screen ratio and b the texture ratio, both height over width; if either is 0,
         * nothing changes. Screen 2.0 with texture 0.5 gives width 1 and height 0.5; screen 0.5
         * with texture 1 gives width 0.5 and height 0.5, filling the screen height.
         */
        public final void fit(float a, float b) {
            if(b == 0.0f || a == 0.0f) return;
            if(a > b) {
                this.widthRatio = 1.0f;
                this.heightRatio = b;
            }
            else {
                this.widthRatio = a / b;
                this.heightRatio = a;
            }
        }
    }
}
