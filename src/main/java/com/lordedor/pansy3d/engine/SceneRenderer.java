/*
 * Sets up a GLSurfaceView for OpenGL ES 2.0 rendering of transition scenes and drives its frames.
 * initialize must run first: it configures the view, installs EngineRenderer, starts a daemon
 * RenderThread and publishes shader resource ids to ShaderProgram. On the GL thread,
 * onSurfaceCreated registers mesh factories, hands the caches the context and builds the
 * ModelTransitionScene, while onDrawFrame drains the shaderCache queue and calls drawFrame.
 * Because the view renders only on request, RenderThread decides when frames happen: it asks for
 * one whenever that queue has entries or the FrameTimer is running, and sleeps otherwise.
 * drawFrame advances the transition by elapsed seconds, reports progress to frameListener and
 * counts frames per second.
 */
package com.lordedor.pansy3d.engine;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.lordedor.pansy3d.EngineHolder.FloatCallback;
import com.lordedor.pansy3d.R;
import com.lordedor.pansy3d.RenderOptions;
import com.lordedor.pansy3d.engine.common.FrameRateCounter;
import com.lordedor.pansy3d.engine.resourcemanager.MeshBufferFactory;
import com.lordedor.pansy3d.engine.resourcemanager.Grid4x4MeshFactory;
import com.lordedor.pansy3d.engine.resourcemanager.ConeFactory;
import com.lordedor.pansy3d.engine.resourcemanager.DiscMeshFactory;
import com.lordedor.pansy3d.engine.resourcemanager.DiamondFactory;
import com.lordedor.pansy3d.engine.resourcemanager.RingMeshFactory;
import com.lordedor.pansy3d.engine.resourcemanager.Grid2x2MeshFactory;
import com.lordedor.pansy3d.engine.resourcemanager.PlaneMeshFactory;
import com.lordedor.pansy3d.engine.resourcemanager.BoxMeshFactory;
import com.lordedor.pansy3d.engine.resourcemanager.QuadMeshFactory;
import com.lordedor.pansy3d.engine.resourcemanager.Grid10x10MeshFactory;
import com.lordedor.pansy3d.engine.resourcemanager.Grid20x20MeshFactory;
import com.lordedor.pansy3d.engine.resourcemanager.Grid30x30MeshFactory;
import com.lordedor.pansy3d.engine.resourcemanager.Grid15x1MeshFactory;
import com.lordedor.pansy3d.engine.resourcemanager.MeshManager;
import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.transitions.TransitionManager;
import com.lordedor.pansy3d.transitions.models.ModelTransitionScene;
import com.lordedor.sidetransition.SideTransitionListener;
import com.tf.base.TFLog;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class SceneRenderer {
    Context context;
    public GLSurfaceView surfaceView;
    /**
     * Set only at the end of a successful initialize, and onDrawFrame skips drawFrame while it is
     * false.
     */
    boolean initialized;
    Thread renderThread;
    ArrayList<Object> pendingObjects;
    /**
     * Setting this true makes RenderThread request one final frame and then exit; nothing here
     * resets it.
     */
    public boolean stopped = false;
    public EngineResources resources;
    SideTransitionListener transitionListener;
    FrameTimer frameTimer = new FrameTimer();
    public TransitionManager transitionManager = new TransitionManager();
    FrameRateCounter fpsCounter = new FrameRateCounter();
    /**
     * Called once per drawn frame with the current animation progress, before the transition is
     * advanced.
     */
    public FloatCallback frameListener;
    /**
     * Shared between RenderThread, which raises the flag, and the GL thread, which clears it after
     * draining the queue.
     */
    RenderFlag renderFlag = new RenderFlag();

    /**
     * Returns false when the device reports less than OpenGL ES 2.0, or when setting the client
     * version fails even after one retry. On true, every shader id has been published and the
     * render thread is running. resources, listener, context and view are stored before any check,
     * so they are replaced even when this returns false.
     */
    public final boolean initialize(Context context, GLSurfaceView surfaceView, SideTransitionListener transitionListener, RenderOptions options) {
        boolean supportsEs2 = false;
        this.resources = new EngineResources();
        this.transitionListener = transitionListener;
        this.context = context;
        this.surfaceView = surfaceView;
        // 0x20000: OpenGL ES 2.0 or newer
        if (((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo().reqGlEsVersion >= 131072) {
            supportsEs2 = true;
        }
        if (supportsEs2) {
            // A failure here is retried once after a one-second pause, and a second failure aborts
            // setup with false.
            try {
                this.surfaceView.setEGLContextClientVersion(2);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Thread.sleep(1000);
                    this.surfaceView.setEGLContextClientVersion(2);
                } catch (Exception retryException) {
                    retryException.printStackTrace();
                    return false;
                }
            }
            // Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no
            // stencil. GLSurfaceView requires the client version and config chooser to be set
            // before setRenderer.
            this.surfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            this.surfaceView.setRenderer(new EngineRenderer());
            // 0 is GLSurfaceView.RENDERMODE_WHEN_DIRTY, so frames are drawn only when
            // requestRender is called, which RenderThread does.
            this.surfaceView.setRenderMode(0);
            this.surfaceView.requestFocus();
            if (options != null && options.translucent) {
                // -3 is PixelFormat.TRANSLUCENT, so content behind the view can show through.
                this.surfaceView.getHolder().setFormat(-3);
            }
            // The thread is made a daemon so it does not keep the process alive on its own.
            this.renderThread = new RenderThread();
            if (!this.renderThread.isAlive()) {
                this.renderThread.setDaemon(true);
                this.renderThread.start();
            }
            // The render thread starts at minimum priority (1); FrameTimer.start raises it to 10
            // and stop drops it back to 1.
            FrameTimer frameTimer = this.frameTimer;
            frameTimer.thread = this.renderThread;
            frameTimer.thread.setPriority(1);
            // ShaderProgram keeps these raw resource ids in static fields, so the latest
            // initialize call sets them for every renderer in the process.
            ShaderProgram.transitionVs = R.raw.transition_vs;
            ShaderProgram.transitionFs = R.raw.transition_fs;
            ShaderProgram.panelVs = R.raw.panel_vs;
            ShaderProgram.panelFs = R.raw.panel_fs;
            ShaderProgram.twistVs = R.raw.twist_vs;
            ShaderProgram.twistFs = R.raw.twist_fs;

            ShaderProgram.basicVs = R.raw.basic_vs;
            ShaderProgram.basicFs = R.raw.basic_fs;
            ShaderProgram.wipeoutVs = R.raw.wipeout_vs;
            ShaderProgram.wipeoutFs = R.raw.wipeout_fs;
            ShaderProgram.rollingVs = R.raw.rolling_vs;
            ShaderProgram.rollingFs =R.raw.rolling_fs;
            ShaderProgram.divideVs = R.raw.divide_vs;
            ShaderProgram.divideFs = R.raw.divide_fs;
            ShaderProgram.colorchangeVs = R.raw.colorchange_vs;
            ShaderProgram.colorchangeFs = R.raw.colorchange_fs;
            ShaderProgram.appearVs = R.raw.appear_vs;
            ShaderProgram.appearFs = R.raw.appear_fs;
            ShaderProgram.appearBackVs = R.raw.appear_back_vs;
            ShaderProgram.appearBackFs = R.raw.appear_back_fs;

            ShaderProgram.rippleVs = R.raw.ripple_vs;
            ShaderProgram.rippleFs = R.raw.ripple_fs;
            ShaderProgram.diagramVs = R.raw.diagram_vs;
            ShaderProgram.diagramFs = R.raw.diagram_fs;
            ShaderProgram.crossVs = R.raw.cross_vs;
            ShaderProgram.crossFs = R.raw.cross_fs;
            ShaderProgram.clockwiseVs = R.raw.clockwise_vs;
            ShaderProgram.clockwiseFs = R.raw.clockwise_fs;
            ShaderProgram.vclockwiseVs = R.raw.vclockwise_vs;
            ShaderProgram.vclockwiseFs = R.raw.vclockwise_fs;
            ShaderProgram.counterclockwiseVs = R.raw.counterclockwise_vs;
            ShaderProgram.counterclockwiseFs = R.raw.counterclockwise_fs;
            ShaderProgram.hiveVs = R.raw.hive_vs;
            ShaderProgram.hiveFs = R.raw.hive_fs;
            ShaderProgram.shredVs = R.raw.shred_vs;
            ShaderProgram.shredFs = R.raw.shred_fs;
            ShaderProgram.whirlpoolVs = R.raw.whirlpool_vs;
            ShaderProgram.whirlpoolFs = R.raw.whirlpool_fs;
            ShaderProgram.linepatternVs = R.raw.linepattern_vs;
            ShaderProgram.linepatternFs = R.raw.linepattern_fs;

            // Set last, so onDrawFrame only calls drawFrame once every field above is in place.
            this.initialized = true;
            return true;
        }
        return false;
    }

    /**
     * Callbacks run on GLSurfaceView's rendering thread with the EGL context current, which is why
     * GL calls and cache setup happen here rather than in initialize.
     */
    final class EngineRenderer implements GLSurfaceView.Renderer {
        EngineRenderer() {
        }

        @Override
        public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
            SceneRenderer renderer = SceneRenderer.this;
            Context appContext = SceneRenderer.this.context;
            MeshManager meshManager = renderer.resources.resourceManager;
            meshManager.context = appContext;
            // Each key names a mesh kind a scene can ask for, and several keys share one factory
            // class. For example, solidshape, coloredshape and solidhasnormalshape all use
            // PlaneMeshFactory, and heightshape reuses the 30x30 grid. New factory instances are
            // created each time this callback runs.
            meshManager.factories.put("mesh", new MeshBufferFactory(meshManager));
            meshManager.factories.put("solidshape", new PlaneMeshFactory(meshManager));
            meshManager.factories.put("coloredshape", new PlaneMeshFactory(meshManager));
            meshManager.factories.put("solidbox", new BoxMeshFactory(meshManager));
            meshManager.factories.put("quadshape", new QuadMeshFactory(meshManager));
            meshManager.factories.put("densedshape10x10", new Grid10x10MeshFactory(meshManager));
            meshManager.factories.put("densedshape20x20", new Grid20x20MeshFactory(meshManager));
            meshManager.factories.put("densedshape30x30", new Grid30x30MeshFactory(meshManager));
            meshManager.factories.put("densedshape15x1", new Grid15x1MeshFactory(meshManager));
            meshManager.factories.put("densedshape4x4", new Grid4x4MeshFactory(meshManager));
            meshManager.factories.put("cone", new ConeFactory(meshManager));
            meshManager.factories.put("solidhasnormalshape", new PlaneMeshFactory(meshManager));
            meshManager.factories.put("heightshape", new Grid30x30MeshFactory(meshManager));
            meshManager.factories.put("circle", new DiscMeshFactory(meshManager));
            meshManager.factories.put("diamond", new DiamondFactory(meshManager));
            meshManager.factories.put("clockshape", new RingMeshFactory(meshManager));
            meshManager.factories.put("square", new Grid2x2MeshFactory(meshManager));

            renderer.resources.programCache.context = appContext;
            renderer.resources.shaderCache.context = appContext;
            // The view's visible rectangle supplies a first size before onSurfaceChanged reports
            // the real one. fromIndex and toIndex hold that width and height, and onSurfaceChanged
            // compares against them.
            Rect rect = new Rect();
            renderer.surfaceView.getLocalVisibleRect(rect);
            TransitionManager transitionManager = renderer.transitionManager;
            FrameTimer frameTimer = renderer.frameTimer;
            int width = rect.width();
            int height = rect.height();
            EngineResources resources = renderer.resources;
            try {
                transitionManager.fromIndex = width;
                transitionManager.toIndex = height;
                transitionManager.pendingModel = new ModelTransitionScene();
                // If bind throws, the error is logged and the scene is neither stored in scenes[1]
                // nor made current, so currentScene keeps its earlier value even though
                // pendingModel already points at the new scene.
                transitionManager.pendingModel.bind(appContext, frameTimer, width, height, resources);
                transitionManager.scenes[1] = transitionManager.pendingModel;
                transitionManager.currentScene = transitionManager.scenes[1];
            } catch (Exception e) {
                TFLog.debug(TFLog.Category.COMMON, e.getMessage(), e);
            }
            // The listener gets onEngineReady even when scene setup above failed; if that callback
            // throws, it is sent onEngineFailed instead.
            if (renderer.transitionListener != null) {
                try {
                    renderer.transitionListener.onEngineReady();
                } catch (Exception e) {
                    e.printStackTrace();
                    renderer.transitionListener.onEngineFailed();
                }
            }
            // 16384 | 256 is GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT, so both color and depth
            // buffers start cleared.
            GLES20.glClear(16384 | 256);
        }

        @Override
        public final void onSurfaceChanged(GL10 gl, int width, int height) {
            try {
                // The viewport is reset on every call, even when the size has not changed.
                GLES20.glViewport(0, 0, width, height);
                TransitionManager transitionManager = SceneRenderer.this.transitionManager;
                // The scene is resized only when the size differs from the recorded one. For
                // example, after creation at 1080x1920, a report of 1080x1920 does nothing, while
                // a rotation to 1920x1080 calls resize and records the new size. If resize throws,
                // the old size stays recorded, so the next call with that size tries again.
                if (transitionManager.fromIndex != width || transitionManager.toIndex != height) {
                    if (transitionManager.pendingModel != null) {
                        transitionManager.pendingModel.resize(width, height);
                    }
                    transitionManager.fromIndex = width;
                    transitionManager.toIndex = height;
                }
            } catch (Exception e) {
            }
        }

        @Override
        public final void onDrawFrame(GL10 gl) {
            RenderFlag renderFlag = SceneRenderer.this.renderFlag;
            // RenderThread raised this because the shaderCache queue had entries; draining it here
            // keeps that work on the GL thread. Entries queued during processing raise the flag
            // again on the thread's next pass.
            if (renderFlag.dirty) {
                SceneRenderer.this.resources.shaderCache.processQueue();
                renderFlag.dirty = false;
            }
            if (SceneRenderer.this.initialized) {
                SceneRenderer.this.drawFrame();
            }
            FrameTimer frameTimer = SceneRenderer.this.frameTimer;
            if (!frameTimer.running && SceneRenderer.this.pendingObjects != null) {
                for (Object pending : SceneRenderer.this.pendingObjects) {
                }
            }
        }
    }

    /**
     * Runs until stopped and decides when the view draws.
     */
    final class RenderThread extends Thread {
        RenderThread() {
        }

        @Override
        public final void run() {
            // On each pass, pending queue entries raise the dirty flag and request a frame. A
            // running timer requests a frame on every pass without sleeping. With neither, the
            // thread sleeps 10 ms. When the queue has entries but the timer is stopped, the pass
            // also skips the sleep.
            while (true) {
                if (!SceneRenderer.this.stopped) {
                    boolean empty = SceneRenderer.this.resources.shaderCache.queue.pending.isEmpty();
                    if (!empty) {
                        SceneRenderer.this.renderFlag.dirty = true;
                        SceneRenderer.this.surfaceView.requestRender();
                    }
                    FrameTimer frameTimer = SceneRenderer.this.frameTimer;
                    if (frameTimer.running) {
                        SceneRenderer.this.surfaceView.requestRender();
                    } else if (empty) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                        }
                    }
                } else {
                    // One last request lets the GL thread draw once more before this thread
                    // returns for good.
                    SceneRenderer.this.surfaceView.requestRender();
                    return;
                }
            }
        }
    }

    /**
     * Wraps the flag in an object so both threads read and write the same field.
     */
    final class RenderFlag {
        boolean dirty = false;
    }

    /**
     * Called from onDrawFrame once initialized. Any exception ends this frame's work without
     * reaching the GL thread.
     */
    protected final void drawFrame() {
        try {
            FrameTimer frameTimer = this.frameTimer;
            // A zero lastTime, seen before FrameTimer.start has run, is set to now so the first
            // delta is 0 rather than the whole epoch time.
            if (frameTimer.lastTime == 0) {
                frameTimer.lastTime = System.currentTimeMillis();
            }
            // Converts the gap since the last frame to seconds; for example, lastTime 5000 and now
            // 5016 give 0.016.
            float elapsedSeconds = ((float) (System.currentTimeMillis() - frameTimer.lastTime)) / 1000.0f;
            frameTimer.lastTime = System.currentTimeMillis();
            if (this.transitionManager != null) {
                TransitionManager transitionManager = this.transitionManager;
                // Progress stays 0 when there is no scene or no current model. It is read before
                // update, so the listener sees the value left by the previous step.
                float progress = 0.0f;
                if (transitionManager.pendingModel != null) {
                    ModelTransitionScene currentTransition = getCurrentTransition();
                    if (currentTransition.currentModel != null) {
                        progress = currentTransition.currentModel.getAnimationProgress();
                    }
                }
                if (this.frameListener != null) {
                    this.frameListener.accept(progress);
                }
                this.transitionManager.update(elapsedSeconds);
            }
            if (this.transitionManager != null) {
                TransitionManager transitionManager = this.transitionManager;
                try {
                    // A failing scene update is logged and does not stop the frame counting below.
                    if (transitionManager.currentScene != null) {
                        transitionManager.currentScene.update();
                    }
                } catch (Exception e) {
                    TFLog.debug(TFLog.Category.COMMON, e.getMessage(), e);
                }
                FrameRateCounter frameRateCounter = this.fpsCounter;
                // Counts frames, and once at least 1000 ms have passed since windowStart, stores
                // the count as fps and opens a new window. For example, 58 frames counted when
                // 1003 ms have elapsed gives fps 58 and resets frames to 0.
                frameRateCounter.frames++;
                long now = System.currentTimeMillis();
                if (now - frameRateCounter.windowStart >= 1000) {
                    frameRateCounter.fps = frameRateCounter.frames;
                    frameRateCounter.frames = 0;
                    frameRateCounter.windowStart = now;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the same object as transitionManager.pendingModel, so it may be null until
     * onSurfaceCreated has run.
     */
    public final ModelTransitionScene getCurrentTransition() {
        return this.transitionManager.pendingModel;
    }
}
