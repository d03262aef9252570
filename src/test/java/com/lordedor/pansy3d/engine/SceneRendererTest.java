/*
 * Runs the transition engine without a real GL context. The test fakes a device that reports
 * OpenGL ES 2.0, initializes a SceneRenderer on a GLSurfaceView and calls the surface-created
 * callback on this thread to build the scene. It then starts a transition on the current scene.
 * drawFrame must fire the start callback and start the frame timer, and stepping the scene by hand
 * must carry the model to the end of its animation, where the timer stops.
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
import android.opengl.GLSurfaceView;

import com.lordedor.pansy3d.R;
import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.engine.resourcemanager.TextureInfo;
import com.lordedor.pansy3d.transitions.models.ModelTransitionScene;
import com.lordedor.sidetransition.SideTransitionListener;
import com.lordedor.sidetransition.TransitionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The engine set up on a GLSurfaceView as its host does, its scene built as on the GL thread
 * (Robolectric runs no GL: the GLES20 calls do nothing here), and a transition run through it.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneRendererTest {

    @Test
    public void transitionStartsRunsAndEnds() {
        Context context = RuntimeEnvironment.getApplication();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 reports OpenGL
        // ES 2.0. It is set before initialize so that the engine sees it.
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);

        // One-element arrays let the anonymous listeners change values that the test reads later,
        // since captured locals must be effectively final.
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
        // After initialize, the panel vertex shader id points at the app's own raw resource.
        assertEquals(R.raw.panel_vs, ShaderProgram.panelVs);

        // Calling onSurfaceCreated directly does the setup meant for the GL thread. The ready
        // callback must have fired by the time it returns, and the current transition must exist.
        renderer.new EngineRenderer().onSurfaceCreated(null, null);
        assertTrue(ready[0]);
        ModelTransitionScene scene = renderer.getCurrentTransition();
        assertNotNull(scene);
        scene.resize(800, 600);
        // The input and output textures use distinct ids 1 and 2 and are sized like the scene.
        scene.inputResource = new TextureInfo(1, 0, 800, 600);
        scene.outputResource = new TextureInfo(2, 0, 800, 600);

        final int[] started = new int[1];
        // Effect 38 is the clock wipe.
        scene.startTransition(38, 0, false, 1.0f, new TransitionListener() {
            public void onTransitionStart() {
                started[0]++;
            }
        });
        // The start callback, the animating state and the running frame timer are checked only
        // after drawFrame, so starting depends on a frame being drawn.
        renderer.drawFrame();
        assertEquals(1, started[0]);
        assertNotNull(scene.currentModel);
        assertTrue(scene.currentModel.isAnimating());
        assertTrue(renderer.frameTimer.running);

        // Thirty steps of 0.05 s give up to 1.5 s, more than the 1.0 duration passed to
        // startTransition. The loop stops as soon as the model is no longer animating, and each
        // step advances before it updates.
        for (int i = 0; i < 30 && scene.currentModel.isAnimating(); i++) {
            scene.advance(0.05f);
            scene.update();
        }
        // The check allows no tolerance, so the progress must end exactly at 1.0 rather than past
        // it. The frame timer must stop once nothing animates.
        assertEquals(1.0f, scene.currentModel.getAnimationProgress(), 0f);
        assertTrue(!scene.currentModel.isAnimating());
        assertTrue(!renderer.frameTimer.running);
    }
}
