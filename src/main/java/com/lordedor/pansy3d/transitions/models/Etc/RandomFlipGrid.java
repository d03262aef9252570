/*
 * Draws a transition between two textures as a gridSize × gridSize (50 × 50) mesh of cells. Each
 * cell is two triangles whose vertices carry a random tilt and an encoded depth for the shader.
 * onInit looks up the basic program's locations, fills an interleaved vertex array through
 * GridCell.buildQuad, uploads it once to a static GL buffer and drops the client copy. update
 * saves the animation progress and rescales the two halves transforms. onSceneChanged draws that
 * same buffer twice, once per texture, with Ratio set to the progress and Flag set to the frame
 * given to startAnimation. onInit must run before reset, update or onScaleChanged, because it
 * creates the halves they scale.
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

public final class RandomFlipGrid extends Sprite {
    float scaleX;
    float scaleY;
    /**
     * Boundary for phase: update sets phase to 2 once the progress read before advancing reaches
     * 0.5, and to 1 otherwise.
     */
    float threshold = 0.5f;
    /**
     * One transform per texture pass; onInit creates both at z = -20, and onSceneChanged hands
     * each to program.draw before its grid draw.
     */
    protected Transform[] halves = new Transform[2];
    protected ShaderProgram program = null;
    protected MeshBuffer shape = null;

    /**
     * Re-reads the width ratio and scale and applies them to both halves, which must already exist
     * from onInit.
     */
    @Override
    protected final void reset() {
        scaleX = getWidthRatio();
        scaleY = getScale();
        for (int i = 0; i < 2; i++)
            halves[i].scale(scaleX, scaleY, 1.0f);
    }

    float progress = 0;
    /**
     * Frame value from startAnimation, uploaded on each draw as the Flag uniform; it stays 1 until
     * an animation starts.
     */
    int flag = 1;
    int phase = 1;
    int flagHandle;
    int ratioHandle;

    @Override
    public final void onInit(int width, int height, EngineResources resources) {
        super.onInit(width, height, resources);
        program = resources.programCache.getProgram(
                ShaderProgram.basicVs,
                ShaderProgram.basicFs);
        shape = resources.resourceManager.getMesh("solidshape");
        for (int i = 0; i < 2; i++) {
            halves[i] = new Transform();
            halves[i].translate(0, 0, -20.0f);
        }
        texCoordHandle = program.getAttribLocation("TextureCoord");
        positionHandle = program.getAttribLocation("Position");
        // In this class textureAlphaHandle holds the location of the TextureAlpha uniform.
        this.textureAlphaHandle = program.getUniformLocation("TextureAlpha");
        textureNumHandle = program.getUniformLocation("TextureNum");
        ratioHandle = program.getUniformLocation("Ratio");
        flagHandle = program.getUniformLocation("Flag");

        // 셀마다 2개의 삼각형, 정점마다 float 7개 (위치 3 + 텍스처 좌표/기울기/깊이 4)
        vertexBuffer = ByteBuffer.allocateDirect(
                gridSize * gridSize * 7 * 2 * 3 * 4).order(
                ByteOrder.nativeOrder()).asFloatBuffer();

        // Write cursor in floats: each vertex adds 3 position floats and then 4 texture/tilt/depth
        // floats, so 2500 cells × 6 vertices × 7 = 105000 floats, exactly the buffer's capacity of
        // 420000 bytes.
        int offset = 0;
        float[] p = new float[4];
        float[] position = new float[3];

        for (int i = 0; i < gridSize; i++) {
            for (int j = 0; j < gridSize; j++) {
                GridCell quad = new GridCell();
                // The grid spans -1..1, so with gridSize 50 each cell is 0.04 wide and cell i
                // starts at x = -1 + 0.04i.
                float unit = 2f / gridSize;
                float transX = i * unit;
                float transY = j * unit;
                Random random = new Random();
                quad.flipUp = random.nextBoolean();
                // Mostly set by the column as 0.9 × (gridSize - i)/gridSize, plus up to 0.1 of
                // noise: i = 0 gives 0.9 to 1.0, and i = 49 gives 0.018 to 0.118.
                float depthCoef = ((gridSize - i) / (float) gridSize) * 0.9f
                        + random.nextFloat() * 0.1f;
                // The column term fills the integer part; for example, depthCoef 0.95 gives (0.05
                // / 4) × 10000 = 125.
                quad.depth += (int) (((1 - depthCoef) / 4) * 10000);
                // The row term is built the same way from j, stays below 0.25 and becomes the
                // fraction: j = 0 with noise 0.5 adds (1 - 0.95) / 4 = 0.0125, making 125.0125 in
                // the example above.
                quad.depth += ((1 - (((gridSize - j) / (float) gridSize) * 0.9f + random
                        .nextFloat() * 0.1f)) / 4);
                // flipUp cells get a tilt in [0, 5) and the rest get one in (-5, 0], so the sign
                // of the tilt carries the flip direction.
                if (quad.flipUp)
                {
                    quad.tilt = (random.nextFloat()) * 5.0f;
                    if(quad.tilt<0)
                        quad.tilt = 0;
                }
                    else
                {
                    quad.tilt = (random.nextFloat()) * -5.0f;
                    if(quad.tilt>0)
                        quad.tilt = 0;
                }

                // Must come after the tilt and depth assignments, because buildQuad copies both
                // into every vertex record.
                quad.buildQuad(transX, transY, unit);
                int pOffset = 0; // 0 3 6 9 12 15
                int tOffset = 0; // 0 4 8 12 16 20
                // Six vertices per cell: pOffset steps through vertices by 3 and tOffset steps
                // through texCoords by 4, interleaving them into the 7-float layout that
                // onSceneChanged reads.
                for (int k = 0; k < 6; k++) {
                    int ii = 0;
                    position[ii++] = quad.vertices[pOffset++];
                    position[ii++] = quad.vertices[pOffset++];
                    position[ii++] = quad.vertices[pOffset++];
                    vertexBuffer.position(offset);
                    vertexBuffer.put(position);
                    offset += 3;
                    ii = 0;
                    p[ii++] = quad.texCoords[tOffset++];
                    p[ii++] = quad.texCoords[tOffset++];
                    p[ii++] = quad.texCoords[tOffset++];
                    p[ii++] = quad.texCoords[tOffset++];
                    vertexBuffer.position(offset);
                    vertexBuffer.put(p);
                    offset += 4;
                }
            }

        }
        // The upload reads from the buffer's current position, which the puts left at the end, so
        // it is rewound to the first float.
        vertexBuffer.position(0);
        GLES20.glGenBuffers(1, bufferIds, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIds[0]);
        // The size is in bytes, so the float capacity is multiplied by 4. The random tilts and
        // depths stay fixed until onInit runs again.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexBuffer.capacity() * 4,
                vertexBuffer, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        // The data now lives in the GL buffer named by bufferIds[0], so the client-side buffer is
        // released.
        vertexBuffer.limit(0);
        vertexBuffer = null;

    }

    int textureNumHandle;
    int positionHandle;
    int texCoordHandle;
    FloatBuffer vertexBuffer;
    /**
     * Cells per side: onInit sizes and fills the buffer from it, and onSceneChanged draws 6 ×
     * gridSize² vertices, so it must not change after onInit.
     */
    int gridSize = 50;

    /**
     * Per-cell scratch object: onInit sets tilt, flipUp and depth, and then buildQuad combines
     * them with the cell's position into vertex and texture arrays.
     */
    final class GridCell {
        public float[] vertices;
        public float[] texCoords;
        float tilt;
        boolean flipUp;
        float depth = 0;

        // 셀 하나를 두 개의 삼각형으로 만들고, 텍스처 좌표 뒤에 기울기와 깊이를 함께 담습니다.
        final void buildQuad(float x, float y, float s) {
            // Two triangles, top-left, top-right, bottom-left and then top-right, bottom-right,
            // bottom-left, with every z equal to 0; x spans -1+x to -1+x+s and y runs from 1-y
            // down to 1-y-s.
            float[] v = new float[6 * 3];
            float[] t = new float[6 * 4];
            int i = 0;
            v[i++] = -1 + x;
            v[i++] = 1 - y;
            v[i++] = 0;
            v[i++] = x + s - 1;
            v[i++] = 1 - y;
            v[i++] = 0;
            v[i++] = -1 + x;
            v[i++] = 1 - y - s;
            v[i++] = 0;
            v[i++] = x + s - 1;
            v[i++] = 1 - y;
            v[i++] = 0;
            v[i++] = x + s - 1;
            v[i++] = 1 - y - s;
            v[i++] = 0;
            v[i++] = -1 + x;
            v[i++] = 1 - y - s;
            v[i++] = 0;
            i = 0;
            int bufferOffset = 0;
            // Runs six passes; i steps by 2, so index = 3 × i/2 lands on the start of each vertex,
            // for example i = 4 gives index 6, the third vertex.
            while (i < 4 * 3) {
                int index = (int) (3 * (0.5 * i));
                // Maps clip-space position to texture space with v flipped: x = -1 gives u = 0,
                // and the top edge y = 1 gives v = 0.
                t[bufferOffset++] = (float) (0.5 * (1 + v[index++]));
                t[bufferOffset++] = (float) (0.5 * (1 - v[index++]));
                t[bufferOffset++] = tilt;
                t[bufferOffset++] = depth;
                i += 2;
            }
            this.vertices = v;
            this.texCoords = t;
            this.depth = 0;
        }
    }

    /**
     * The phase comes from the progress before super.update advances it, so it trails by one
     * frame; progress is read afterwards for the Ratio uniform.
     */
    @Override
    public final void update(float dt) {
        float prevProgress = getAnimationProgress();
        super.update(dt);
        if (prevProgress >= threshold)
            phase = 2;
        else
            phase = 1;
        progress = getAnimationProgress();
        // Always 10.5, whatever the progress; the 20 is the same depth as the z = -20 offset given
        // to the halves in onInit.
        float scaled = 0.5f + Math.abs(-20.0f) / 2.0f;
        halves[0].scale(scaleX* scaled, scaleY* scaled, 1.0f);
        halves[1].scale(scaleX* scaled, scaleY* scaled, 1.0f);
    }

    int bufferIds[] = new int[1];

    /**
     * Draws nothing until onInit has set program and shape.
     */
    @Override
    public final void onSceneChanged(Camera camera) {
        if (this.program == null || shape == null)
            return;
        TextureInfo[] textures = {this.sourceTexture, this.texture};

        // buildQuad winds each triangle top-left, top-right, bottom-left, which is clockwise on
        // screen, so with GL_CW as front and culling enabled below, cells whose winding ends up
        // reversed are dropped.
        GLES20.glFrontFace(GLES20.GL_CW);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

        program.use();
        ShaderProgram.setFloat(ratioHandle, progress);
        ShaderProgram.setInt(flagHandle, flag);


        GLES20.glEnable(GLES20.GL_CULL_FACE);
        {
                program.bindTexture(textures[0]);
                program.draw(halves[0], camera, null);
                ShaderProgram.setInt(textureNumHandle, 0);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIds[0]);
                GLES20.glEnableVertexAttribArray(positionHandle);
                // The stride is 7 floats (28 bytes): position sits at byte 0 and the 4-float
                // texture/tilt/depth record at byte 12.
                GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT,
                        false, 7 * 4, 0);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIds[0]);
                GLES20.glEnableVertexAttribArray(texCoordHandle);
                GLES20.glVertexAttribPointer(texCoordHandle, 4, GLES20.GL_FLOAT, false,
                        7 * 4, 3 * 4);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                // 3 × 2 × gridSize² is 15000 vertices when gridSize is 50.
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 3 * 2 * gridSize * gridSize);

            {
                // The attribute pointers set above stay tied to bufferIds[0] after GL_ARRAY_BUFFER
                // is unbound, so this pass changes only the texture, the transform and TextureNum.
                program.bindTexture(textures[1]);
                program.draw(halves[1], camera, null);
                ShaderProgram.setInt(textureNumHandle, 1);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 3 * 2 * gridSize * gridSize);
            }

        }
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        program.end();
    }

    @Override
    public final void onScaleChanged(float ratio) {
        super.onScaleChanged(ratio);
        // The parameter is only passed to super; the fields are re-read from getWidthRatio and
        // getScale.
        this.scaleX = getWidthRatio();
        this.scaleY = getScale();
        for (int i = 0; i < 2; i++) {
            halves[i].scale(this.scaleX, this.scaleY, 1.0f);
        }
    }

    /**
     * Stores the frame so that onSceneChanged uploads it as Flag, then passes all arguments to the
     * base class.
     */
    @Override
    public final void startAnimation(float duration, int frame, boolean reverse,
                                     RenderParams listener) {
        flag = frame;
        super.startAnimation(duration, frame, reverse, listener);
    }

    @Override
    public final void onAnimationStart() {
        phase = 1;
        animator.reset();
        swapTextures();
    }

    @Override
    public final void onAnimationEnd() {
        super.onAnimationEnd();
    }
}
