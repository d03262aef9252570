/*
 * Plays animated transitions between textures by picking one of 48 prebuilt Sprite models from a
 * pool by effect number. bind builds the pool and sets the GL and camera state. The start methods
 * only record a request under the scene lock, and advance then runs it through PendingTransition
 * before stepping the models with the frame's progress. update draws either one model (the single
 * path, fed by inputResource and outputResource) or every entry of slots (the multi path), each
 * clipped to its computed bounds. The textures, slots and needsLoad are public fields set by the
 * caller, and slots must be filled before startMultiTransition is called.
 */
package com.lordedor.pansy3d.transitions.models;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLES20;

import com.lordedor.pansy3d.engine.EngineResources;
import com.lordedor.pansy3d.engine.FrameTimer;
import com.lordedor.pansy3d.engine.model.ModelBase;
import com.lordedor.pansy3d.engine.model.RenderItem;
import com.lordedor.pansy3d.engine.model.RenderParams;
import com.lordedor.pansy3d.engine.model.Sprite;
import com.lordedor.pansy3d.engine.resourcemanager.TextureInfo;
import com.lordedor.pansy3d.engine.scene.Scene;
import com.lordedor.pansy3d.transitions.models.Etc.CrossFadeTransition;
import com.lordedor.pansy3d.transitions.models.Etc.WipeFromTopTransition;
import com.lordedor.pansy3d.transitions.models.Etc.WipeFromBottomTransition;
import com.lordedor.pansy3d.transitions.models.Etc.HorizontalBlindsTransition;
import com.lordedor.pansy3d.transitions.models.Etc.SideWipeTransition;
import com.lordedor.pansy3d.transitions.models.Etc.VerticalBlindsTransition;
import com.lordedor.pansy3d.transitions.models.Etc.VerticalShredTransition;
import com.lordedor.pansy3d.transitions.models.Etc.HorizontalShredTransition;
import com.lordedor.pansy3d.transitions.models.Etc.DiamondOutTransition;
import com.lordedor.pansy3d.transitions.models.Etc.SplitOutTransition;
import com.lordedor.pansy3d.transitions.models.Etc.DiamondInTransition;
import com.lordedor.pansy3d.transitions.models.Etc.PlusOutTransition;
import com.lordedor.pansy3d.transitions.models.Etc.PlusInTransition;
import com.lordedor.pansy3d.transitions.models.Etc.ClockWipeFromTwelveTransition;
import com.lordedor.pansy3d.transitions.models.Etc.ClockWipeFromSixTransition;
import com.lordedor.pansy3d.transitions.models.Etc.CounterClockWipeFromTwelveTransition;
import com.lordedor.pansy3d.transitions.models.Etc.CounterClockWipeFromSixTransition;
import com.lordedor.pansy3d.transitions.models.Etc.WedgeWipeFromTwelveTransition;
import com.lordedor.pansy3d.transitions.models.Etc.WedgeWipeFromSixTransition;
import com.lordedor.pansy3d.transitions.models.Etc.SmallHoneycombTransition;
import com.lordedor.pansy3d.transitions.models.Etc.LargeHoneycombTransition;
import com.lordedor.pansy3d.transitions.models.Etc.FadeThroughBlackTransition;
import com.lordedor.pansy3d.transitions.models.Etc.FadeThroughWhiteTransition;
import com.lordedor.pansy3d.transitions.models.Etc.AppearTransition;
import com.lordedor.pansy3d.transitions.models.Etc.SplitInTransition;
import com.lordedor.pansy3d.transitions.models.PairPanel.AlphaFadePanel;
import com.lordedor.pansy3d.transitions.models.PairPanel.CubeFlipPanel;
import com.lordedor.pansy3d.transitions.models.PairPanel.DualPanelRotate;
import com.lordedor.pansy3d.transitions.models.PairPanel.FoldingPairPanel;
import com.lordedor.pansy3d.transitions.models.Etc.PageFlipTransition;
import com.lordedor.pansy3d.transitions.models.PairPanel.PairPanelB;
import com.lordedor.pansy3d.transitions.models.PairPanel.PairPanelG;
import com.lordedor.pansy3d.transitions.models.PairPanel.PairPanelH;
import com.lordedor.pansy3d.transitions.models.PairPanel.PairPanelI;
import com.lordedor.pansy3d.transitions.models.PairPanel.PairPanelJ;
import com.lordedor.pansy3d.transitions.models.PairPanel.PairPanelK;
import com.lordedor.pansy3d.transitions.models.PairPanel.PairPanelL;
import com.lordedor.pansy3d.transitions.models.PieceModel.GridPieceModel;
import com.lordedor.pansy3d.transitions.models.PieceModel.PieceFlipTransition;
import com.lordedor.pansy3d.transitions.models.PieceModel.StripPieceModel;
import com.lordedor.pansy3d.transitions.models.SkinningModel.SkinningModelA;
import com.lordedor.pansy3d.transitions.models.SkinningModel.SkinningModelB;
import com.lordedor.pansy3d.transitions.models.SkinningModel.SkinningModelC;
import com.lordedor.pansy3d.transitions.models.SkinningModel.SkinningModelD;
import com.lordedor.sidetransition.TransitionListener;

public final class ModelTransitionScene extends Scene {
    /**
     * Holds up to 100 models, but bind fills only the first factories.length (48) entries and the
     * rest stay null. resize and the pool lookups both rely on those null entries being skipped or
     * never reached.
     */
    Sprite[] modelPool = new Sprite[100];
    public Sprite currentModel = null;

    abstract class ModelFactory {
        public abstract Sprite createModel();
    }

    /**
     * Each entry's position is its pool index, and toModelIndex returns these positions.
     * Reordering or inserting entries changes which model every effect number plays. For example,
     * effect 16 maps to index 0 and gets RotatingPlaneModel.
     */
    ModelFactory[] factories = new ModelFactory[] {
        new ModelFactory() { public Sprite createModel() { return new RotatingPlaneModel(); } },                // 0
        new ModelFactory() { public Sprite createModel() { return new PairPanelI(); } },                        // 1
        new ModelFactory() { public Sprite createModel() { return new AlphaFadePanel(); } },                    // 2
        new ModelFactory() { public Sprite createModel() { return new PairPanelK(); } },                        // 3
        new ModelFactory() { public Sprite createModel() { return new PairPanelG(); } },                        // 4
        new ModelFactory() { public Sprite createModel() { return new GridPieceModel(); } },                    // 5
        new ModelFactory() { public Sprite createModel() { return new FoldingPairPanel(); } },                  // 6
        new ModelFactory() { public Sprite createModel() { return new StripPieceModel(); } },                   // 7
        new ModelFactory() { public Sprite createModel() { return new PieceFlipTransition(); } },               // 8
        new ModelFactory() { public Sprite createModel() { return new CubeFlipPanel(); } },                      // 9
        new ModelFactory() { public Sprite createModel() { return new DualPanelRotate(); } },                   // 10
        new ModelFactory() { public Sprite createModel() { return new PairPanelJ(); } },                        // 11
        new ModelFactory() { public Sprite createModel() { return new SkinningModelB(); } },                    // 12
        new ModelFactory() { public Sprite createModel() { return new SkinningModelD(); } },                    // 13
        new ModelFactory() { public Sprite createModel() { return new SidePlaneModel(); } },                    // 14
        new ModelFactory() { public Sprite createModel() { return new SkinningModelA(); } },                    // 15
        new ModelFactory() { public Sprite createModel() { return new PairPanelB(); } },                        // 16
        new ModelFactory() { public Sprite createModel() { return new PairPanelL(); } },                        // 17
        new ModelFactory() { public Sprite createModel() { return new SkinningModelC(); } },                    // 18
        new ModelFactory() { public Sprite createModel() { return new PageFlipTransition(); } },                // 19
        new ModelFactory() { public Sprite createModel() { return new PairPanelH(); } },                        // 20
        new ModelFactory() { public Sprite createModel() { return new PlusInTransition(); } },                  // 21
        new ModelFactory() { public Sprite createModel() { return new SideWipeTransition(25); } },              // 22
        new ModelFactory() { public Sprite createModel() { return new SideWipeTransition(26); } },              // 23
        new ModelFactory() { public Sprite createModel() { return new SplitOutTransition(1000); } },            // 24
        new ModelFactory() { public Sprite createModel() { return new SplitOutTransition(1001); } },            // 25
        new ModelFactory() { public Sprite createModel() { return new ClockWipeFromTwelveTransition(); } },     // 26
        new ModelFactory() { public Sprite createModel() { return new CounterClockWipeFromSixTransition(); } }, // 27
        new ModelFactory() { public Sprite createModel() { return new AppearTransition(); } },                  // 28
        new ModelFactory() { public Sprite createModel() { return new WipeFromBottomTransition(); } },          // 29
        new ModelFactory() { public Sprite createModel() { return new HorizontalBlindsTransition(); } },        // 30
        new ModelFactory() { public Sprite createModel() { return new VerticalBlindsTransition(); } },          // 31
        new ModelFactory() { public Sprite createModel() { return new HorizontalShredTransition(); } },         // 32
        new ModelFactory() { public Sprite createModel() { return new VerticalShredTransition(); } },           // 33
        new ModelFactory() { public Sprite createModel() { return new DiamondOutTransition(); } },              // 34
        new ModelFactory() { public Sprite createModel() { return new CrossFadeTransition(); } },               // 35
        new ModelFactory() { public Sprite createModel() { return new WedgeWipeFromSixTransition(); } },        // 36
        new ModelFactory() { public Sprite createModel() { return new SmallHoneycombTransition(); } },          // 37
        new ModelFactory() { public Sprite createModel() { return new FadeThroughBlackTransition(); } },        // 38
        new ModelFactory() { public Sprite createModel() { return new ClockWipeFromSixTransition(); } },        // 39
        new ModelFactory() { public Sprite createModel() { return new WedgeWipeFromTwelveTransition(); } },     // 40
        new ModelFactory() { public Sprite createModel() { return new WipeFromTopTransition(); } },             // 41
        new ModelFactory() { public Sprite createModel() { return new CounterClockWipeFromTwelveTransition(); } }, // 42
        new ModelFactory() { public Sprite createModel() { return new LargeHoneycombTransition(); } },          // 43
        new ModelFactory() { public Sprite createModel() { return new SplitInTransition(); } },                 // 44
        new ModelFactory() { public Sprite createModel() { return new FadeThroughWhiteTransition(); } },        // 45
        new ModelFactory() { public Sprite createModel() { return new PlusOutTransition(); } },                 // 46
        new ModelFactory() { public Sprite createModel() { return new DiamondInTransition(); } },               // 47
    };
    // 효과 번호를 modelPool 인덱스로 변환한다. 매칭되는 모델이 없으면 -1.
    private static int toModelIndex(int effect) {
        // Several effects share one model: 2 and 3 both give index 2, 4 and 5 give 5, 14 and 19
        // give 8, and 17 and 22 give 15. Effects 49–55 and 58–100, and anything else not listed,
        // fall to -1. Every pool index from 0 to 47 is reached by at least one effect.
        switch(effect) {
            case 0: return 14;
            case 1: return 13;
            case 2: return 2;
            case 3: return 2;
            case 4: return 5;
            case 5: return 5;
            case 6: return 1;
            case 7: return 10;
            case 8: return 12;
            case 9: return 3;
            case 10: return 9;
            case 11: return 6;
            case 12: return 4;
            case 13: return 11;
            case 14: return 8;
            case 15: return 16;
            case 16: return 0;
            case 17: return 15;
            case 18: return 17;
            case 19: return 8;
            case 20: return 7;
            case 21: return 19;
            case 22: return 15;
            case 23: return 20;
            case 24: return 21;
            case 25: return 22;
            case 26: return 23;
            case 27: return 24;
            case 28: return 25;
            case 29: return 26;
            case 30: return 27;
            case 31: return 28;
            case 32: return 29;
            case 33: return 30;
            case 34: return 31;
            case 35: return 32;
            case 36: return 33;
            case 37: return 34;
            case 38: return 35;
            case 39: return 36;
            case 40: return 37;
            case 41: return 42;
            case 42: return 39;
            case 43: return 40;
            case 44: return 41;
            case 45: return 38;
            case 46: return 43;
            case 47: return 44;
            case 48: return 45;
            case 56: return 46;
            case 57: return 47;
            case 101: return 18;

            default: return -1;
        }
    }
    /**
     * Source and destination textures for the single path; they are handed to the model in
     * runTransition and again in advance when needsLoad is set.
     */
    public TextureInfo inputResource;
    public TextureInfo outputResource;
    /**
     * Filled by the caller for multi transitions. Each item supplies an effect number (count), a
     * mask (startIndex) and two textures. It is set to null when the last slot's animation ends,
     * so it must be assigned again before the next startMultiTransition.
     */
    public RenderItem[] slots;
    /**
     * One-shot request for advance to rebind inputResource and outputResource to the current
     * model; advance clears it once handled.
     */
    public boolean needsLoad;
    /**
     * Holds the latest request between a start call and the next advance. A second start call
     * before advance overwrites every field, so only the last request runs.
     */
    final class PendingTransition {
        boolean dirty;

        int type;
        int option;
        boolean reverse;
        float duration;

        TransitionListener listener;
        boolean multi = false;

        /**
         * dirty makes each recorded request run once. apply is reached from the synchronized
         * advance, so it cannot interleave with the synchronized start methods writing these
         * fields.
         */
        final void apply () {
            if (!dirty)
                return;
            dirty = false;
            if (multi) {
                runMultiTransition (reverse, duration, listener);
            } else {
                runTransition (type, option, reverse, duration, listener);
            }
        }
    }
    PendingTransition pending = new PendingTransition ();

    @Override
    public final void bind (Context ctx, FrameTimer engine,
                            int width, int height, EngineResources resources) {
        // Runs the base binding first so that engine and camera, used below and in the
        // transitions, are ready.
        super.bind (ctx, engine, width, height, resources);

        // Creates fresh model instances on every bind and initialises each with the current
        // surface size and resources before any transition can use them.
        for (int i = 0; i<factories.length; i++) {
            modelPool[i] = factories[i].createModel ();
            modelPool[i].onInit (width, height, resources);
        }

        // 백페이스 컬링 비활성화
        android.opengl.GLES20.glDisable(android.opengl.GLES20.GL_CULL_FACE);

        // 깊이 테스트 활성화
        android.opengl.GLES20.glEnable(android.opengl.GLES20.GL_DEPTH_TEST);

        // Resets both matrices, then places the eye at (0, 0, 1) and rebuilds the view matrix from
        // it, so models are seen from one unit in front of the origin.
        camera.projectionMatrix.reset ();
        camera.viewMatrix.reset ();
        camera.setViewportSize (width, height);
        camera.setEye (0, 0, 1);
        camera.updateViewMatrix ();
    }

    /**
     * Only records the request; the model is chosen and started later, inside advance. Clearing
     * currentModel means nothing is stepped or drawn by the single path until that happens.
     */
    public final synchronized void startTransition (int effect, int option,
                                         boolean reverse, float duration, TransitionListener listener) {
        pending.type = effect;
        pending.option = option;
        pending.reverse = reverse;
        pending.duration = duration;
        pending.listener = listener;
        pending.dirty = true;
        pending.multi = false;
        currentModel = null;
    }

    /**
     * Needs slots and each of its items to be non-null, since the loop below reads slots.length
     * and slots[i].model.
     */
    public final synchronized void startMultiTransition (
            boolean reverse, float duration, TransitionListener listener) {
        pending.type = 0;
        pending.option = 0;
        pending.multi = true;
        pending.reverse = reverse;
        pending.duration = duration;
        pending.listener = listener;
        pending.dirty = true;
        currentModel = null;

        // pending.multi has just been set to true, so the check runs over the slot models.
        boolean animating;
        if (pending.multi) {
            animating = false;
            for (int i=0; i<slots.length; i++) {
                if (slots[i].model != null && slots[i].model.isAnimating ()) {
                    animating = true;
                    break;
                }
            }
        } else {
            if (currentModel != null)
                animating = currentModel.isAnimating ();
            else
                animating = false;
        }

        // 진행 중인 애니메이션이 없을 때만 모든 슬롯의 모델을 정지시킨다.
        if (!animating) {
            // Runs only when no slot model is still animating; a slot still playing keeps all slot
            // models running until its next request.
            for (RenderItem slot : slots) {
                if (slot.model != null)
                    slot.model.stopAnimation ();
            }
        }
    }

    /**
     * Gives each slot its own model from the pool and starts it with that slot's textures and
     * mask. Only the last slot gets the listener, so onTransitionStart fires at most once, and not
     * at all when the last slot has no model.
     */
    protected final void runMultiTransition (
            boolean reverse, float duration, TransitionListener listener) {
        for (int i=0; i<slots.length; i++) {
            // slots[i].count holds an effect number, not a pool index. An unmapped count gives -1,
            // and such a slot gets no model.
            int effect = toModelIndex (slots[i].count);
            slots[i].model = effect < 0 ? null : modelPool[effect];

            final RenderItem item = slots[i];
            // For example, with 3 slots only i == 2 receives the listener; slots 0 and 1 get null.
            final TransitionListener finalListener =  
                (i == slots.length-1) ? listener : null;

            // The slot's startIndex is passed as the mask unchanged; no effect-specific bits are
            // added here, unlike runTransition.
            int mask = slots[i].startIndex;
            final Sprite model = item.model;
            if (model != null) {
                model.setTexture (item.texture, item.secondTexture);
                model.startAnimation (duration, mask, reverse, new RenderParams () {
                    public final void onStart () {
                        model.onAnimationStart ();
                        engine.stop ();
                        if (finalListener != null)
                            finalListener.onTransitionStart ();
                    }
                    public final void onEnd () {
                        model.onAnimationEnd ();
                        engine.stop ();
                        // 마지막 슬롯이면 슬롯 참조를 해제한다.
                        if (finalListener != null) {
                            // Only the last slot's callback clears slots. advance and update test
                            // slots for null in their loop conditions, so they stop touching slots
                            // after this.
                            slots = null;
                        }
                    }
                });
                // engine.start follows every startAnimation, and both callbacks call engine.stop.
                engine.start ();
                // Called once per slot with a model, so the last such slot ends as currentModel.
                setCurrentModel (model);
            }
        }
    }

    /**
     * Maps the effect to a pool index and ORs an effect-specific bit into mask. Then it stops any
     * running model and starts the chosen one with inputResource and outputResource. Only
     * onTransitionStart reaches the listener.
     */
    protected final void runTransition (int effect, int mask, boolean reverse, 
            float duration, TransitionListener listener) {
        final int slot = toModelIndex(effect);
        // Effects that share a model differ only by these bits. For example, effect 19 uses pool
        // model 8 like effect 14 but gets mask | 0x40000 instead of mask | 0x80000; effect 2
        // passes option through unchanged while effect 3 adds 0x2000.
        switch (effect) {
        case 14:
            mask |= 0x80000;
            break;
        case 17:
            mask |= 0x2000000;
            break;
        case 19:
            mask |= 0x40000;
            break;
        case 22:
            mask |= 0x1000000;
            break;
        case 3:
            mask |= 0x2000;
            break;
        case 4:
            mask |= 0x4000;
            break;
        case 5:
            mask |= 0x8000;
            break;
        }
        // An unmapped effect returns here before anything is stopped or started. currentModel
        // stays null from startTransition, so update draws nothing.
        if (slot < 0 || slot >= modelPool.length)
            return;

        // 진행 중인 기존 애니메이션은 종료한다.
        if (currentModel != null && currentModel.isAnimating ())
            currentModel.stopAnimation ();

        final Sprite model = modelPool[slot];
        if (model != null) {
            model.setTexture (inputResource, outputResource);
            // The callback references model, not currentModel, so a later transition replacing
            // currentModel does not redirect these calls.
            model.startAnimation (duration, mask, reverse, new RenderParams () {
                public final void onStart () {
                    model.onAnimationStart ();
                    engine.stop ();
                    if (listener != null)
                        listener.onTransitionStart ();
                }
                // onEnd only finishes the model and stops the engine. The listener is not notified
                // of the end on this path.
                public final void onEnd () {
                    model.onAnimationEnd ();
                    engine.stop ();
                }
            });
            engine.start ();
            setCurrentModel (model);
        }
    }

    // 현재 선택된 모델을 세팅한다.
    private void setCurrentModel (Sprite model) {
        // currentModel always ends up as the given model; in the multi path each call replaces the
        // previous one.
        if (pending.multi)
            currentModel = null;
        currentModel = model;
    }

    // 예약된 트랜지션을 실행하고 모델을 갱신한다.
    @Override
    public final synchronized void advance (float progress) {
        // Applies any queued request before stepping models, so a transition started since the
        // last frame is already running when progress is applied.
        if (pending == null)
            return;
        // pending 된 트랜지션을 실행한다.
        pending.apply ();

        // Slots without a model are skipped, as in runMultiTransition. visible works as a
        // one-shot flag: the textures are rebound once and
        // the flag is cleared.
        if (pending.multi) {
            // Also moves currentModel to each slot model in turn, leaving the last slot with a
            // model as currentModel after the loop.
            for (int i=0; slots != null && i<slots.length; i++) {
                if (slots[i].model == null)
                    continue;
                currentModel = slots[i].model;
                if (slots[i].visible) {
                    slots[i].model.setTexture (slots[i].texture, slots[i].secondTexture);
                    slots[i].visible = false;
                }
                slots[i].model.update (progress);
            }
        } else {
            // If needsLoad is set while currentModel is null, the flag is still cleared and the
            // rebind is lost.
            if (needsLoad) {
                if (currentModel != null)
                    currentModel.setTexture (inputResource, outputResource);
                needsLoad = false;
            }
            if (currentModel != null)
                currentModel.update (progress);
        }
    }

    /**
     * Reused for every bounds computation to avoid allocating a Rect per frame.
     */
    Rect clipRect = new Rect ();
    @Override
    public final void update () {
        // update is not synchronized, so it reads pending, slots and currentModel as advance last
        // left them.
        if (pending == null)
            return;

        // The multi path clears once, then draws every slot with a model inside its own scissor
        // box. Later slots blend over earlier ones.
        if (pending.multi) {
            android.opengl.GLES20.glFrontFace (android.opengl.GLES20.GL_CW);
            // Scissor testing is off at the end of both draw paths, so this clear covers the whole
            // framebuffer rather than the last slot's box.
            android.opengl.GLES20.glClear (android.opengl.GLES20.GL_COLOR_BUFFER_BIT |
                    android.opengl.GLES20.GL_DEPTH_BUFFER_BIT);

            android.opengl.GLES20.glEnable (android.opengl.GLES20.GL_SCISSOR_TEST);
            for (int i=0; slots != null && i<slots.length; i++) {
                if (slots[i].model == null)
                    continue;
                // 각 슬롯 영역만 새로 그려준다.
                android.opengl.GLES20.glEnable (android.opengl.GLES20.GL_SCISSOR_TEST);
                // Slots are drawn without depth testing and are alpha-blended over each other in
                // slot order. The single path enables depth testing again.
                android.opengl.GLES20.glDisable (android.opengl.GLES20.GL_DEPTH_TEST);
                
                // The model computes its screen bounds from the camera, and that rectangle becomes
                // the scissor box, so drawing and blending stay inside it.
                slots[i].model.computeBounds (camera, clipRect);
                android.opengl.GLES20.glScissor (clipRect.left, clipRect.top, clipRect.width (), clipRect.height ());
    
                // 알파 블렌딩
                android.opengl.GLES20.glEnable (android.opengl.GLES20.GL_BLEND);
                android.opengl.GLES20.glBlendFunc (android.opengl.GLES20.GL_SRC_ALPHA, android.opengl.GLES20.GL_ONE_MINUS_SRC_ALPHA);
    
                // pending.multi is true inside this branch, so every slot model is drawn with
                // flipped set; the single path never sets it.
                slots[i].model.flipped = pending.multi ;
                slots[i].model.onSceneChanged (camera);
                android.opengl.GLES20.glDisable (android.opengl.GLES20.GL_BLEND);
                android.opengl.GLES20.glDisable (android.opengl.GLES20.GL_SCISSOR_TEST);
            }
            // Scissor testing is left off so the next frame's clear is not clipped.
            android.opengl.GLES20.glDisable (android.opengl.GLES20.GL_SCISSOR_TEST);
        } else if (currentModel != null) {
            android.opengl.GLES20.glFrontFace (android.opengl.GLES20.GL_CW);
            android.opengl.GLES20.glClear (android.opengl.GLES20.GL_COLOR_BUFFER_BIT |
                    android.opengl.GLES20.GL_DEPTH_BUFFER_BIT);

            // A multi transition or a model may have left depth testing off.
            android.opengl.GLES20.glEnable (android.opengl.GLES20.GL_DEPTH_TEST);
            // No blending is enabled on this path; the multi path disables GL_BLEND after each
            // slot, so the single model draws opaque.
            currentModel.computeBounds (camera, clipRect);
            android.opengl.GLES20.glEnable (android.opengl.GLES20.GL_SCISSOR_TEST);
            android.opengl.GLES20.glScissor (clipRect.left, clipRect.top, clipRect.width (), clipRect.height ());
            currentModel.onSceneChanged (camera);

            android.opengl.GLES20.glDisable (android.opengl.GLES20.GL_SCISSOR_TEST);
        }
    }

    @Override
    public final void resize (int width, int height) {
        super.resize (width, height);

        // Entries never filled by bind are null and are skipped, which also makes resize before
        // bind a no-op for the pool.
        for (ModelBase m : modelPool) {
            if (m != null) {
                // The catch sits inside the loop, so an exception from one model's resize is
                // dropped and the remaining models are still resized.
                try {
                    m.resize (width, height);
                } catch(Exception e) {
                }
            }
        }
    }
}
