/*
 * Cuts the incoming texture into a fan of 360 triangular slices around the centre of a [-1, 1]
 * square and layers them over the full source texture. onInit builds each slice's triangle and
 * texture coordinates once, and onAnimationStart swaps the textures and restarts the animator.
 * update maps animator progress to an alpha of 0 or 1 per slice, so that alpha-0 slices spread
 * from the top centre down both sides to the bottom centre. onSceneChanged draws the source quad
 * first, then runs a blended pass over the slices, passing 1 - alpha as the TextureAlpha uniform.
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

import java.nio.FloatBuffer;
import java.util.ArrayList;

public final class SliceTransition extends Sprite {
    /**
     * uvForIndex splits this count into 8 half-edges of 360 / 8 = 45 slices, and update splits it
     * into two halves of 180.
     */
    static int PIECE_COUNT = 360;

    protected Transform transform;
    protected ShaderProgram program = null;
    protected ShaderProgram textureProgram = null;
    protected MeshBuffer solidShape = null;
    protected MeshBuffer solidShapeBuffer = null;
    /**
     * Attribute locations in program, looked up in onInit and used by Slice.draw to feed each
     * slice's own buffers.
     */
    int positionHandle;
    int texCoordHandle;
    int useAlphaHandle;
    float halfHeight;
    float halfWidth;
    /**
     * Filled once in onInit in index order, so get(i) returns the slice whose index is i.
     */
    ArrayList<Slice> slices;
    float currentAlpha;

    final class Slice {
        /**
         * Set to 1 in onInit and to 0 or 1 by update; onSceneChanged sends 1 - alpha to the
         * shader.
         */
        public float alpha;
        FloatBuffer vertexBuffer;
        FloatBuffer texCoordBuffer;
        Transform transform;
        int vertexCount;
        int texCoordCount;
        int index;

        Slice() {
            this.index = 0;
            this.transform = new Transform();
            this.vertexCount = 12;
            this.texCoordCount = 12;
        }

        // Point on the border of the [-1, 1] square for the given slice index, going clockwise from the top centre
        float[] uvForIndex(int index) {
            float[] uv = {0.0f, 0.0f};
            // 45 border points per half-edge, spaced 1/45 apart. For example, index 50 is side 1
            // with i = 5, giving u = 1 and v = 1 - 5/45 ≈ 0.889.
            int piecesPerSide = SliceTransition.PIECE_COUNT / 8;
            // u starts at 1 because sides 1 and 2 run down the right edge and set only v.
            float u = 1.0f;
            float step = 1.0f / piecesPerSide;
            int side;
            int i;
            // A negative index leaves uv at (0, 0), the centre.
            if (index < 0) {
                side = -1;
                i = 0;
            } else {
                side = index / piecesPerSide;
                i = index % piecesPerSide;
            }
            if (side >= 0) {
                float v;
                switch (side) {
                    case -1:
                        v = 0.0f;
                        u = 0.0f;
                        break;
                    case 0:
                        u = ((float) i) * step;
                        v = 1.0f;
                        break;
                    case 1:
                        v = 1.0f - (((float) i) * step);
                        break;
                    case 2:
                        v = 0.0f - (((float) i) * step);
                        break;
                    case 3:
                        u = 1.0f - (((float) i) * step);
                        v = -1.0f;
                        break;
                    case 4:
                        u = 0.0f - (((float) i) * step);
                        v = -1.0f;
                        break;
                    case 5:
                        v = -1.0f + (((float) i) * step);
                        u = -1.0f;
                        break;
                    case 6:
                        v = ((float) i) * step;
                        u = -1.0f;
                        break;
                    case 7:
                        u = (((float) i) * step) + -1.0f;
                        v = 1.0f;
                        break;
                    // Index 360 gives side 8 and lands here at (0, 1), the starting point, so the
                    // last slice closes the fan.
                    default:
                        v = 1.0f;
                        u = 0.0f;
                        break;
                }
                uv[0] = u;
                uv[1] = v;
            }
            return uv;
        }

        /**
         * Uses the outer program's attribute handles; onSceneChanged calls program.use() before
         * its slice loop.
         */
        final void draw(TextureInfo texture) {
            SliceTransition.this.program.bindTexture(texture, 0);
            ShaderProgram.setAttribPointer(SliceTransition.this.positionHandle, 3, this.vertexBuffer);
            ShaderProgram.setAttribPointer(SliceTransition.this.texCoordHandle, 2, this.texCoordBuffer);
            GLES20.glDrawArrays(4, 0, this.vertexCount);
        }
    }

    public SliceTransition() {
        this.slices = new ArrayList<>();
        this.currentAlpha = 0.0f;
    }

    @Override
    public final void onInit(int width, int height, EngineResources resources) {
        super.onInit(width, height, resources);
        this.program = resources.programCache.getProgram(ShaderProgram.basicVs, ShaderProgram.basicFs);
        this.solidShape = resources.resourceManager.getMesh("solidshape");
        this.textureProgram = resources.programCache.getProgram(ShaderProgram.basicVs, ShaderProgram.basicFs);
        this.solidShapeBuffer = resources.resourceManager.getMesh("solidshape");
        this.transform = new Transform();
        this.transform.setPosition(0.0f, 0.0f, -1.0f);
        this.alphaHandle = this.program.getUniformLocation("TextureAlpha");
        this.positionHandle = this.program.getAttribLocation("Position");
        this.texCoordHandle = this.program.getAttribLocation("TextureCoord");
        this.useAlphaHandle = this.program.getUniformLocation("UseTextureAlpha");

        // i is incremented between the two uvForIndex calls, so each slice spans border points i
        // and i + 1.
        int i = 0;
        while (i < PIECE_COUNT) {
            Slice slice = new Slice();
            slice.index = i;
            slice.alpha = 1.0f;
            slice.transform.setPosition(0.0f, 0.0f, -1.0f);
            slice.vertexCount = 12;
            slice.texCoordCount = 12;
            float[] vertices = new float[9];
            float[] uv0 = {0.0f, 0.0f};
            float[] uv1 = {0.0f, 0.0f};
            float[] start = slice.uvForIndex(i);
            i++;
            float[] end = slice.uvForIndex(i);
            // Triangle from the centre to two neighbouring border points
            vertices[0] = 0.0f;
            vertices[1] = 0.0f;
            vertices[2] = 0.0f;
            vertices[3] = start[0];
            vertices[4] = start[1];
            vertices[5] = 0.0f;
            vertices[6] = end[0];
            vertices[7] = end[1];
            vertices[8] = 0.0f;
            float[] texCoords = new float[6];
            // j = 0, 2, 4 reads the vertex x at index 0, 3, 6. Then u = (x + 1) / 2 and v = (1 -
            // y) / 2 flips y, so the centre maps to (0.5, 0.5) and border point (1, 1) maps to (1,
            // 0).
            for (int j = 0; j < 6; j += 2) {
                int index = (int) ((((double) j) * 0.5d) * 3.0d);
                texCoords[j] = (float) (((double) (vertices[index] + 1.0f)) * 0.5d);
                texCoords[j + 1] = (float) (((double) (1.0f - vertices[index + 1])) * 0.5d);
            }
            slice.vertexBuffer = MeshBuffer.createFloatBuffer(vertices, slice.vertexCount * 3);
            slice.texCoordBuffer = MeshBuffer.createFloatBuffer(texCoords, slice.texCoordCount * 2);
            this.slices.add(slice);
        }
    }

    @Override
    protected final void reset() {
        // The * 2 / 2 cancels, so halfWidth equals getWidthRatio() and halfHeight equals getScale().
        this.halfWidth = ((getWidthRatio() * 2.0f) / 2.0f);
        this.halfHeight = ((getScale() * 2.0f) / 2.0f);
        this.transform.scale(this.halfWidth, this.halfHeight, 1.0f);
    }

    @Override
    public final void onScaleChanged(float scale) {
        super.onScaleChanged(scale);
        this.halfWidth = ((getWidthRatio() * 2.0f) / 2.0f);
        this.halfHeight = ((getScale() * 2.0f) / 2.0f);
        this.transform.scale(this.halfWidth, this.halfHeight, 1.0f);
    }

    @Override
    public final void startAnimation(float duration, int mode, boolean reverse, RenderParams listener) {
        super.startAnimation(duration, mode, reverse, listener);
    }

    @Override
    public final void onSceneChanged(Camera camera) {
        if (this.program != null && this.solidShape != null && this.textureProgram != null && this.solidShapeBuffer != null) {
            // Clockwise winding is front-facing and depth testing is off, so draw order alone
            // decides which layer covers which.
            GLES20.glFrontFace(2304);
            GLES20.glDisable(2929);
            GLES20.glTexParameterf(3553, 10241, 9729.0f);
            GLES20.glTexParameterf(3553, 10240, 9729.0f);
            // First pass: the whole source texture, drawn on the solid shape with transform.
            this.textureProgram.use();
            this.textureProgram.bindGeometry(this.solidShapeBuffer);
            this.textureProgram.bindTexture(this.sourceTexture);
            this.textureProgram.draw(this.transform, camera, null);
            this.solidShapeBuffer.draw();
            this.textureProgram.end();
            // Second pass: reuses transform for the slices and sets the UseTextureAlpha uniform to
            // 1 before the per-slice TextureAlpha values.
            this.program.use();
            this.program.draw(this.transform, camera, null);
            ShaderProgram.setInt(this.useAlphaHandle, 1);
            GLES20.glEnable(3042);
            // Standard alpha blending: source alpha against one minus source alpha.
            GLES20.glBlendFunc(770, 771);
            int i = 0;
            while (i < PIECE_COUNT) {
                this.currentAlpha = this.slices.get(i).alpha;
                // Because update writes only 0 or 1, f is 1 or 0; an alpha above 1 would make f
                // negative and skip the slice.
                float f = 1.0f - this.currentAlpha;
                if (!(f < 0.0f)) {
                    ShaderProgram.setFloat(this.alphaHandle, f);
                    if (this.frame == 196608) {
                        this.slices.get(i).draw(this.texture);
                    }
                }
                i++;
            }
            GLES20.glDisable(3042);
            this.program.end();
        }
    }

    @Override
    public final void onAnimationStart() {
        swapTextures();
        this.animator.reset();
    }

    @Override
    public final void update(float dt) {
        super.update(dt);
        float f = this.animator.getProgress();
        // Slices 0 to 179 get x = 179 - index and slices 180 to 359 get x = index - 180. Slices 0
        // and 359, at the top centre, share x = 179, and slices 179 and 180, at the bottom centre,
        // share x = 0.
        for (int i = 0; i < PIECE_COUNT; i++) {
            Slice slice = this.slices.get(i);
            int x = slice.index % (PIECE_COUNT / 2);
            boolean cw = slice.index >= PIECE_COUNT / 2;
            // The first half of the slices is counted in reverse so both halves sweep symmetrically
            if (!cw) {
                x = (PIECE_COUNT / 2) - 1 - x;
            }
            float k = 1.0f / ((float) (PIECE_COUNT / 2));
            // k is 1/180, so y = (int)(180 - 180 * f): 180 at f = 0, 90 at f = 0.5 and 0 at f = 1.
            int y = (int) (((float) (PIECE_COUNT / 2)) - (1.0f / k) * f);
            // Slices with x below y - 1 get alpha 1 and slices with x at or above y get 0. The
            // single slice with x = y - 1 keeps its previous alpha unless f is 0. For example, at
            // f = 0.5, slices with x up to 88 get 1, x = 89 is unchanged and x from 90 get 0.
            if (y == x + 1) {
                if (f == 0.0f) {
                    slice.alpha = 1.0f;
                }
            } else if (y > x) {
                slice.alpha = 1.0f;
            } else {
                slice.alpha = 0.0f;
            }
        }
    }
}
