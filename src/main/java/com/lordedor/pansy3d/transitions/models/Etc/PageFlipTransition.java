/*
 * Draws a page-curl transition between two textures with a shader that works on precomputed strip
 * geometry. onInit fills four direct buffers once with 500 thin quads covering the [-1, 1] square,
 * either as vertical strips (front buffers) or horizontal strips (back buffers). Each vertex
 * carries a texture coordinate plus a random per-strip shade. While animating, onSceneChanged
 * draws the chosen strip set twice, once per texture with the Page uniform 0 and then 1, and
 * passes curl as the Ratio uniform; when idle it draws one solid quad. update derives curl from
 * the progress, and startAnimation records the direction and type that pick the texture order and
 * the strip set.
 */
package com.lordedor.pansy3d.transitions.models.Etc;

import android.opengl.GLES20;

import com.lordedor.pansy3d.engine.EngineResources;
import com.lordedor.pansy3d.engine.model.Transform;
import com.lordedor.pansy3d.engine.model.RenderParams;
import com.lordedor.pansy3d.engine.model.Sprite;
import com.lordedor.pansy3d.engine.resourcemanager.MeshBuffer;
import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.engine.resourcemanager.TextureInfo;
import com.lordedor.pansy3d.engine.scene.Camera;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

public final class PageFlipTransition extends Sprite {
    protected Transform[] pageModels = new Transform[2];

    protected ShaderProgram shaderProgram = null;
    protected MeshBuffer solidShape = null;
    int positionHandle;
    int texCoordHandle;
    int ratioHandle;
    int pageHandle;
    int useAlphaHandle;
    float width;
    float height;
    /**
     * Curl amount sent to the shader as Ratio; onAnimationStart zeroes it and update makes it
     * follow progress.
     */
    float curl = 0.15f;
    /**
     * Transition type from startAnimation; 12 selects the horizontal strips, any other value the
     * vertical ones.
     */
    int mode = 11;
    /**
     * When set, the texture order is swapped and curl runs from 1 down to 0.
     */
    boolean reversed;
    /**
     * Strips per page; buffer sizes and draw counts both derive from it: 500 strips × 6 vertices =
     * 3000 vertices per draw.
     */
    int segmentCount = 500;

    /**
     * Stores buffers of vertices and texture coordinates of each page part.
     */
    final class PageGeometry {
        /**
         * Every vertex takes 3 floats in both the position and the texture buffers, and the
         * texture triple is (u, v, shade).
         */
        public FloatBuffer frontVertices, frontTexCoords;
        public FloatBuffer backVertices, backTexCoords;
        Transform transform = new Transform();

        /**
         * Write offsets in floats, each advanced by 18 (6 vertices × 3 floats) per buildPage call,
         * so strips land in the buffers in call order.
         */
        int m_front_vert_off = 0;
        int m_front_tex_off = 0;
        int m_back_vert_off = 0;
        int m_back_tex_off = 0;
        /**
         * Random per strip in [0, 0.6) and copied into all six of its vertices.
         */
        float shade;


        /**
         * Appends strip page_num of page_count as two triangles. With page_count 500, incr is
         * 0.004, so strip 0 spans x from -1 to -0.996 on the front or y from 1 to 0.996 on the
         * back.
         */
        final void buildPage(int page_num, int page_count, boolean bfront) {
            float incr = 2.0f / page_count;
            float x = page_num * incr;
            shade = new Random().nextFloat() * 6 / 10.0f;
            float z = -1.0f;

            transform.translate(0.0f, 0.0f, z);

            float[] verts = new float[18];
            float[] tex_coords = new float[18];

            // Front strip: a vertical band from x - 1 to x + incr - 1 at full height, as triangles
            // (left top, right top, left bottom) and (right top, right bottom, left bottom).
            if (bfront) {
                verts[0] = x - 1.0f;
                verts[1] = 1.0f;
                verts[2] = 0.0f;
                verts[3] = x + incr - 1.0f;
                verts[4] = 1.0f;
                verts[5] = 0.0f;
                verts[6] = x - 1.0f;
                verts[7] = -1.0f;
                verts[8] = 0.0f;
                verts[9] = x + incr - 1.0f;
                verts[10] = 1.0f;
                verts[11] = 0.0f;
                verts[12] = x + incr - 1.0f;
                verts[13] = -1.0f;
                verts[14] = 0.0f;
                verts[15] = x - 1.0f;
                verts[16] = -1.0f;
                verts[17] = 0.0f;

                // set texture coordinates
                int coord_offset = 0;
                int vertex_offset = 0;
                // The loop runs six times because j also steps inside the body: j = 0, 2, ..., 10
                // gives vertex_offset = j × 1.5 = 0, 3, ..., 15, the first float of each vertex. A
                // position (x, y) maps to u = (1 + x) / 2 and v = (1 - y) / 2, so the corner (-1,
                // 1) gets (0, 0).
                for (int j = 0; j < 12; j++) {
                    vertex_offset = (int) (j * 0.5 * 3);

                    tex_coords[coord_offset] = (float) ((1.0f + verts[vertex_offset]) * 0.5);//x
                    tex_coords[coord_offset + 1] = (float) ((1.0f - verts[vertex_offset + 1]) * 0.5); //y
                    tex_coords[coord_offset + 2] = shade; //shade
                    j++;
                    coord_offset += 3;
                }

                frontVertices.position(m_front_vert_off);
                frontVertices.put(verts);
                m_front_vert_off += 18;

                frontTexCoords.position(m_front_tex_off);
                frontTexCoords.put(tex_coords);
                m_front_tex_off += 18;
            } else {
                // Back strip: a horizontal band across the full width, from y = 1 - x down to 1 -
                // x - incr, with the same triangle order.
                verts[0] = -1.0f;
                verts[1] = 2.0f - x - 1.0f;
                verts[2] = 0.0f;
                verts[3] = 1.0f;
                verts[4] = 2.0f - x - 1.0f;
                verts[5] = 0.0f;
                verts[6] = -1.0f;
                verts[7] = 2.0f - (x + incr) - 1.0f;
                verts[8] = 0.0f;
                verts[9] = 1.0f;
                verts[10] = 2.0f - x - 1.0f;
                verts[11] = 0.0f;
                verts[12] = 1.0f;
                verts[13] = 2.0f - (x + incr) - 1.0f;
                verts[14] = 0.0f;
                verts[15] = -1.0f;
                verts[16] = 2.0f - (x + incr) - 1.0f;
                verts[17] = 0.0f;


                int coord_offset = 0;
                int vertex_offset = 0;
                // Same six-vertex texture mapping as the front branch.
                for (int j = 0; j < 12; j++) {
                    vertex_offset = (int) (j * 0.5 * 3);

                    tex_coords[coord_offset] = (float) ((1.0f + verts[vertex_offset]) * 0.5);//x
                    tex_coords[coord_offset + 1] = (float) ((1.0f - verts[vertex_offset + 1]) * 0.5); //y
                    tex_coords[coord_offset + 2] = shade; //shade
                    j++;
                    coord_offset += 3;
                }


                // Back strips are appended at their own offset, independent of the front buffers.
                backVertices.position(m_back_vert_off);
                backVertices.put(verts);
                m_back_vert_off += 18;

                backTexCoords.position(m_back_tex_off);
                backTexCoords.put(tex_coords);
                m_back_tex_off += 18;
            }
        }
    }

    PageGeometry pageBuffers = new PageGeometry();

    @Override
    public final void onInit(int surfaceWidth, int surfaceHeight, EngineResources engine) {
        super.onInit(surfaceWidth, surfaceHeight, engine);

        // One shader draws both the idle quad and the curling strips.
        shaderProgram = engine.programCache.getProgram(ShaderProgram.rollingVs, ShaderProgram.rollingFs);
        solidShape = engine.resourceManager.getMesh("solidshape");

        int pageCount = 2;
        for (int i = 0; i < pageCount; i++) {
            pageModels[i] = new Transform();
            // Both page models sit at depth -1; reset and onScaleChanged later scale them to the
            // aspect.
            pageModels[i].translate(0.0f, 0.0f, -1.0f);
        }

        alphaHandle = shaderProgram.getUniformLocation("TextureAlpha");
        useAlphaHandle = shaderProgram.getUniformLocation("UseTextureAlpha");

        texCoordHandle = shaderProgram.getAttribLocation("TextureCoord");
        positionHandle = shaderProgram.getAttribLocation("Position");
        ratioHandle = shaderProgram.getUniformLocation("Ratio");
        pageHandle = shaderProgram.getUniformLocation("Page");

        /* allocate buffers for vertices and texture coordinates */
        PageGeometry buff = pageBuffers;
        // Each buffer holds segmentCount × 18 floats × 4 bytes, 36000 bytes for 500 strips,
        // exactly what the buildPage calls below fill. Native byte order matches what GL reads
        // from direct buffers.
        buff.frontVertices = ByteBuffer.allocateDirect(segmentCount * (3 * 6) * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buff.frontTexCoords = ByteBuffer.allocateDirect(segmentCount * (3 * 6) * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buff.backVertices = ByteBuffer.allocateDirect(segmentCount * (3 * 6) * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buff.backTexCoords = ByteBuffer.allocateDirect(segmentCount * (3 * 6) * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

        /* loop through all the segments and build their buffers */
        for (int i = 0; i < segmentCount; i++) {
            // Built in order, so strip i occupies floats 18i to 18i + 17 of each buffer.
            buff.buildPage(i, segmentCount, true);
            buff.buildPage(i, segmentCount, false);
        }

        // put left each position at the end; rewinding makes later reads start at the first strip.
        buff.frontVertices.position(0);
        buff.frontTexCoords.position(0);
        buff.backVertices.position(0);
        buff.backTexCoords.position(0);
    }

    @Override
    public final void startAnimation(float durationInSec, int transitionType, boolean reverse, RenderParams listener) {
        // reversed decides the texture order and the curl direction; mode decides the strip set.
        reversed = reverse;
        mode = transitionType;

        super.startAnimation(durationInSec, transitionType, reverse, listener);
    }

    @Override
    public final void onSceneChanged(Camera camera) {
        if (shaderProgram == null || solidShape == null)
            return;

        TextureInfo[] textures = new TextureInfo[2];

        // Reversal swaps which texture is drawn as page 0 and which as page 1.
        if (reversed) {
            textures[0] = texture;
            textures[1] = sourceTexture;
        } else {
            textures[0] = sourceTexture;
            textures[1] = texture;
        }

        // With culling off, strips are drawn whatever their winding after the shader bends them.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glFrontFace(GLES20.GL_CW);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        // Idle: a single solid quad on pageModels[0] shows textures[1] (the target, or the source
        // when reversed), with texture alpha off.
        if (!isAnimating()) {
            overlayTexture = texture;
            shaderProgram.use();
            shaderProgram.draw(pageModels[0], camera, null);

            shaderProgram.bindTexture(textures[1]);
            shaderProgram.bindGeometry(solidShape);

            ShaderProgram.setInt(useAlphaHandle, 0);
            solidShape.draw();

            shaderProgram.end();
        } else {
            // back page
            overlayTexture = sourceTexture;
            shaderProgram.use();
            shaderProgram.draw(pageModels[1], camera, null);

            ShaderProgram.setInt(useAlphaHandle, 1);

            // Set blending
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

            // curl reaches the shader as Ratio.
            ShaderProgram.setFloat(ratioHandle, curl);

            GLES20.glEnableVertexAttribArray(positionHandle);
            GLES20.glEnableVertexAttribArray(texCoordHandle);

            // Both draws use the same strip buffers, and only the bound texture and the Page
            // uniform change. The second draw, page 1, blends over the first.
            if (mode != 12) {
                ShaderProgram.setAttribPointer(positionHandle, 3, pageBuffers.frontVertices);
                ShaderProgram.setAttribPointer(texCoordHandle, 3, pageBuffers.frontTexCoords);

                shaderProgram.bindTexture(textures[0]);
                ShaderProgram.setInt(pageHandle, 0);
                // segmentCount × 6 vertices, read as 3-component attributes, covers every strip
                // written by buildPage.
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, segmentCount * 6);

                shaderProgram.bindTexture(textures[1]);
                ShaderProgram.setInt(pageHandle, 1);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, segmentCount * 6);
            } else {
                ShaderProgram.setAttribPointer(positionHandle, 3, pageBuffers.backVertices);
                ShaderProgram.setAttribPointer(texCoordHandle, 3, pageBuffers.backTexCoords);

                shaderProgram.bindTexture(textures[0]);
                ShaderProgram.setInt(pageHandle, 0);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, segmentCount * 6);

                shaderProgram.bindTexture(textures[1]);
                ShaderProgram.setInt(pageHandle, 1);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, segmentCount * 6);
            }

            // Attribute arrays are disabled again before the program ends.
            GLES20.glDisableVertexAttribArray(positionHandle);
            GLES20.glDisableVertexAttribArray(texCoordHandle);

            GLES20.glDisable(GLES20.GL_BLEND);

            shaderProgram.end();
        }
    }

    @Override
    public final void update(float elapsedTime) {

        // Progress is read before super.update advances it, so the forward curl lags one step:
        // moving from 0.40 to 0.45 gives curl 0.40, while reversed uses the new value, 1 - 0.45 =
        // 0.55.
        float prevProgress = getAnimationProgress();

        super.update(elapsedTime);

        curl = prevProgress;
        if (reversed) {
            curl = 1.0f - getAnimationProgress();
        }
    }

    @Override
    public final void onAnimationStart() {
        animator.reset();
        // Curl starts flat for the first frame.
        curl = 0.0f;
    }

    @Override
    protected final void reset() {
        // Page models take the aspect width ratio and scale, the same as in onScaleChanged.
        width = getWidthRatio();
        height = getScale();

        int pageCount = 2;
        for (int i = 0; i < pageCount; i++)
            pageModels[i].scale(width, height, 1.0f);
    }

    @Override
    public final void onScaleChanged(float scale) {
        super.onScaleChanged(scale);

        width = getWidthRatio();
        height = getScale();

        int pageCount = 2;
        for (int i = 0; i < pageCount; i++)
            pageModels[i].scale(width, height, 1.0f);
    }

}
