/*
 * Drives the 3D transition engine as a host would: each test marks the device as OpenGL ES 2.0
 * capable, initializes a SceneRenderer on a GLSurfaceView, then calls the renderer's
 * surface-created callback by hand to build the scene. The first test starts a transition, draws
 * one frame and steps the scene until the animation ends, checking the listener and the frame
 * timer at each stage. The second runs a one-slot multi transition and then a single one under a
 * GLES20 shadow that records depth testing.
 */
package com.lordedor.pansy3d.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.lordedor.pansy3d.R;
import com.lordedor.pansy3d.engine.model.RenderItem;
import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.engine.resourcemanager.TextureInfo;
import com.lordedor.pansy3d.transitions.models.ModelTransitionScene;
import com.lordedor.sidetransition.SideTransitionListener;
import com.lordedor.sidetransition.TransitionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * The engine set up on a GLSurfaceView as its host does, its scene built as on the GL thread
 * (Robolectric runs no GL: the GLES20 calls do nothing here), and a transition run through it.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneRendererTest {

    @Test
    public void transitionStartsRunsAndEnds() {
        Context context = RuntimeEnvironment.getApplication();
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in its high 16 bits, so 0x20000 reports OpenGL ES
        // 2.0; it is put on the ActivityManager shadow before initialize, which is asserted to
        // succeed.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);

        // A one-element array lets the anonymous listener set a flag that the test reads
        // afterwards, which a plain local boolean would not allow.
        final boolean[] ready = new boolean[1];
        SceneRenderer renderer = new SceneRenderer();
        assertTrue(renderer.initialize(context, new GLSurfaceView(context), new SideTransitionListener() {
            public void onEngineReady() {
                ready[0] = true;
            }

            public void onEngineFailed() {
            }
        }, null));
        renderer.stopped = true;
        assertEquals(R.raw.panel_vs, ShaderProgram.panelVs);

        // Called by hand in place of the GL thread; it builds the scene that getCurrentTransition
        // returns and reports the engine ready to the listener, as the two asserts after it check.
        renderer.new EngineRenderer().onSurfaceCreated(null, null);
        assertTrue(ready[0]);
        ModelTransitionScene scene = renderer.getCurrentTransition();
        assertNotNull(scene);
        scene.resize(800, 600);
        // Input and output textures for the transition, at the same 800x600 size as the resize
        // above.
        scene.inputResource = new TextureInfo(1, 0, 800, 600);
        scene.outputResource = new TextureInfo(2, 0, 800, 600);

        final int[] started = new int[1];
        // Effect 38 is the clock wipe.
        scene.startTransition(38, 0, false, 1.0f, new TransitionListener() {
            public void onTransitionStart() {
                started[0]++;
            }
        });
        // After this one drawn frame the start callback has fired exactly once, a model is
        // animating and the frame timer runs.
        renderer.drawFrame();
        assertEquals(1, started[0]);
        assertNotNull(scene.currentModel);
        assertTrue(scene.currentModel.isAnimating());
        assertTrue(renderer.frameTimer.running);

        // With the 1.0f passed to startTransition, 20 steps of 0.05 cover 1.0; the cap of 30 steps
        // (1.5 in all) keeps the loop finite if the animation never stops, and the asserts after
        // it then fail instead of hanging.
        for (int i = 0; i < 30 && scene.currentModel.isAnimating(); i++) {
            scene.advance(0.05f);
            scene.update();
        }
        // Progress must land exactly on 1.0 with zero tolerance rather than overshoot on the last
        // step, and the frame timer must stop once nothing animates.
        assertEquals(1.0f, scene.currentModel.getAnimationProgress(), 0f);
        assertTrue(!scene.currentModel.isAnimating());
        assertTrue(!renderer.frameTimer.running);
    }

    /** GLES20 as Robolectric has it, keeping whether depth testing is on. */
    @Implements(GLES20.class)
    public static class DepthTestGLES20 extends ShadowGLES20 {
        /**
         * Static, so it starts false at class load and is shared across tests; only this shadow's
         * two methods change it.
         */
        static boolean depthTest;

        @Implementation
        protected static void glEnable(int cap) {
            // GL_DEPTH_TEST sets the flag; enabling any other capability leaves it as it was.
            depthTest |= cap == GLES20.GL_DEPTH_TEST;
        }

        @Implementation
        protected static void glDisable(int cap) {
            // Disabling GL_DEPTH_TEST clears the flag; disabling any other capability leaves it.
            depthTest &= cap != GLES20.GL_DEPTH_TEST;
        }
    }

    @Test
    @Config(shadows = DepthTestGLES20.class)
    public void singleTransitionAfterAMultiOneDrawsWithDepthTesting() {
        Context context = RuntimeEnvironment.getApplication();
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
        SceneRenderer renderer = new SceneRenderer();
        // Both listeners are null here, so initialize and the transitions below run with no
        // callbacks.
        assertTrue(renderer.initialize(context, new GLSurfaceView(context), null, null));
        renderer.stopped = true;
        renderer.new EngineRenderer().onSurfaceCreated(null, null);
        ModelTransitionScene scene = renderer.getCurrentTransition();
        scene.resize(800, 600);
        scene.inputResource = new TextureInfo(1, 0, 800, 600);
        scene.outputResource = new TextureInfo(2, 0, 800, 600);

        // A clock wipe in one slot, then the prism on its own.
        RenderItem slot = new RenderItem();
        // The count field carries the effect number, the same 38 that the first test passes to
        // startTransition.
        slot.count = 38;
        slot.setTextures(scene.inputResource, scene.outputResource);
        scene.slots = new RenderItem[] { slot };
        // Plays the slots array set just above, so the slots must be in place before this call.
        scene.startMultiTransition(false, 1.0f, null);
        scene.advance(0.05f);
        scene.update();
        // The single transition starts straight after one step of the multi one, so the state that
        // the multi-slot run leaves behind is still there when effect 10 draws.
        scene.startTransition(10, 0, false, 1.0f, null);
        scene.advance(0.05f);
        scene.update();
        // The shadow's flag reflects the last glEnable or glDisable of GL_DEPTH_TEST made so far.
        assertTrue(DepthTestGLES20.depthTest);
    }
}
