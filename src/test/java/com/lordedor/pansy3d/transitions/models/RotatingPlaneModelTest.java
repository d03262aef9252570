/*
 * Covers two parts of the engine. The first test reads every shader from its raw resource id and
 * checks for the output variable each kind must write. The second sets up the flip model's shader
 * program and two textures, then starts a one-second animation and steps it with update. It
 * projects the front plane's corner through a Camera to check the plane's angle at the start and
 * halfway, and that onEnd fires once with progress at exactly 1.0.
 */
package com.lordedor.pansy3d.transitions.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;

import com.lordedor.pansy3d.R;
import com.lordedor.pansy3d.engine.EngineResources;
import com.lordedor.pansy3d.engine.common.Matrix2;
import com.lordedor.pansy3d.engine.model.RenderParams;
import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.engine.resourcemanager.TextureInfo;
import com.lordedor.pansy3d.engine.scene.Camera;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The flip transition's planes as the camera sees them, and the engine's shaders read through the
 * app's resources (Robolectric runs no GL: the GLES20 calls do nothing here).
 */
@RunWith(RobolectricTestRunner.class)
public class RotatingPlaneModelTest {

    @Test
    public void everyShaderOfTheEngineIsReadFromItsRawId() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Every field of R.raw is taken to be a shader. Names ending in _vs must contain
        // gl_Position and all others gl_FragColor, so a raw resource of any other kind would fail
        // this test.
        for (Field f : R.raw.class.getFields()) {
            String source = ShaderProgram.loadSource(res, f.getInt(null));
            String main = f.getName().endsWith("_vs") ? "gl_Position" : "gl_FragColor";
            assertTrue(f.getName(), source.contains(main));
        }
        // basic_vs is checked in more detail, for the attribute and uniforms the model's program
        // uses.
        String basic = ShaderProgram.loadSource(res, R.raw.basic_vs);
        assertTrue(basic.contains("attribute vec4 Position;"));
        assertTrue(basic.contains("uniform mat4 WorldMatrix;"));
        assertTrue(basic.contains("uniform mat4 Modelview;"));
    }

    @Test
    public void flipTurnsThePlaneEdgeOnAtHalfwayAndReportsItsEnd() throws Exception {
        // No engine initialize runs in this test, so the static shader ids are set here for onInit
        // to build its program from.
        ShaderProgram.basicVs = R.raw.basic_vs;
        ShaderProgram.basicFs = R.raw.basic_fs;
        EngineResources resources = new EngineResources();
        // Both caches read raw resources and so need a context before onInit.
        resources.programCache.context = RuntimeEnvironment.getApplication();
        resources.resourceManager.context = RuntimeEnvironment.getApplication();

        RotatingPlaneModel model = new RotatingPlaneModel();
        model.onInit(800, 600, resources);
        // Programs are cached under the key made of the vertex id, an underscore and the fragment
        // id.
        assertNotNull(resources.programCache.programs.get(R.raw.basic_vs + "_" + R.raw.basic_fs));
        model.setTexture(new TextureInfo(1, 0, 800, 600), new TextureInfo(2, 0, 800, 600));

        Camera camera = new Camera();
        camera.setViewportSize(800, 600);
        camera.setEye(0, 0, 1);
        camera.updateViewMatrix();

        // calls[0] counts onStart and calls[1] counts onEnd.
        final int[] calls = new int[2];
        // The first argument is the one-second duration that the later checks assume.
        model.startAnimation(1.0f, 1, false, new RenderParams() {
            public void onStart() {
                calls[0]++;
            }

            public void onEnd() {
                calls[1]++;
            }
        });
        // onStart has already run once when startAnimation returns.
        assertEquals(1, calls[0]);
        assertTrue(model.isAnimating());

        // At the start the front plane fills the view: its corner lands on the corner of the screen.
        model.update(0.0f);
        float[] corner = project(model, camera, 0);
        // The tolerance of 1e-4 allows for float rounding in the matrix products.
        assertEquals(1.0f, corner[0], 1e-4f);
        assertEquals(1.0f, corner[1], 1e-4f);

        // Half a second into one second the plane has turned 90 degrees: seen edge-on.
        for (int i = 0; i < 11; i++) {
            model.update(0.05f);
        }
        assertEquals(0.5f, model.getAnimationProgress(), 1e-4f);
        // Seen edge-on, the corner projects onto the vertical centre line, which is x 0 in
        // normalised coordinates, within 1e-3.
        assertEquals(0.0f, project(model, camera, 0)[0], 1e-3f);

        // Up to 12 more steps are taken, stopping as soon as onEnd has fired, and it must have
        // fired exactly once.
        for (int i = 0; i < 12 && calls[1] == 0; i++) {
            model.update(0.05f);
        }
        assertEquals(1, calls[1]);
        assertFalse(model.isAnimating());
        // The final progress is exactly 1.0, not past it.
        assertEquals(1.0f, model.getAnimationProgress(), 0f);
    }

    /** Normalised device x, y of the plane's top right corner (1, 1, 0). */
    private static float[] project(RotatingPlaneModel model, Camera camera, int plane) {
        float[] world = new float[16];
        // Only the chosen plane's world matrix is used, so plane 0 is the front plane.
        model.planes[plane].getWorldMatrix(world);
        float[] clip = new float[16];
        // The projection and view matrices are combined first, and the result is then combined
        // with the plane's world matrix, to take model space to clip space.
        Matrix2.multiply(camera.projectionMatrix.data, camera.viewMatrix.data, clip, 0);
        Matrix2 all = new Matrix2();
        Matrix2.multiply(clip, world, all.data, 0);
        float[] p = new float[4];
        // The point (1, 1, 0) is transformed with w taken as 1, and the four results go into p.
        all.transformPoint(1, 1, 0, p);
        // Dividing x and y by w gives normalised device coordinates, in which -1 to 1 spans the
        // viewport.
        return new float[] {p[0] / p[3], p[1] / p[3]};
    }
}
