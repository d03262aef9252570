/*
 * Reveals the target texture tile by tile over the source. startAnimation cuts the target into a
 * grid of tiles, each with its own texture coordinates, and shuffles them. Each onSceneChanged
 * draws the source full-screen and then blends the first limit tiles of the shuffled array over
 * it. limit grows by a tenth of the tiles at each tenth of progress. The boundary fields keep the
 * limits of the last three frames, so each newly revealed tile fades in over four frames at alpha
 * 0.1, 0.4, 0.7 and 1.0.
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
import java.util.Random;

public final class TileShuffleTransition extends Sprite {

    protected ShaderProgram textureProgram = null;
    protected ShaderProgram solidProgram = null;

    protected MeshBuffer solidShape = null;
    int texCoordHandle;
    int useAlphaHandle;
    protected Transform tileModel = new Transform();
    TextureInfo[] textures = new TextureInfo[2];
    int columns;
    int rows;
    Tile[] tiles;

    float width;
    float height;
    float tileWidth;
    float tileHeight;
    float alpha;
    /**
     * Limits drawn one (boundary1), two (boundary2) and three (boundary3) frames back; all start
     * at 0.
     */
    int boundary1 = 0;
    int boundary2 = 0;
    int boundary3 = 0;

    /**
     * One grid cell: its center in the [-width, width] × [-height, height] model space and six UV
     * pairs for its part of the texture.
     */
    final class Tile {
        Transform[] corners = new Transform[2];
        FloatBuffer texCoords;
        float centerX;
        float centerY;

        public Tile() {
        }

        /**
         * Draws the cell with the target texture at the given alpha by placing corners[0] at the
         * tile's center and size. The caller must point the texture-coordinate attribute at
         * texCoords first.
         */
        final void drawTile(Camera lens, float currentAlpha) {
            solidProgram.bindTexture(texture);
            ShaderProgram.setInt(useAlphaHandle, 1);
            ShaderProgram.setFloat(alphaHandle, currentAlpha);
            corners[0].scale(tileWidth, tileHeight, 1.0f);
            corners[0].translate(centerX, centerY, -1.0f);
            solidProgram.draw(corners[0], lens, null);
            solidShape.draw();
        }
    }

    @Override
    public final void onInit(int surfaceWidth, int surfaceHeight, EngineResources engine) {
        super.onInit(surfaceWidth, surfaceHeight, engine);

        // basicVs/basicFs draws the full-screen source, and the panel program draws the
        // alpha-blended tiles.
        textureProgram = engine.programCache.getProgram(ShaderProgram.basicVs, ShaderProgram.basicFs);
        solidProgram = engine.programCache.getProgram(ShaderProgram.panelVs, ShaderProgram.panelFs);
        solidShape = engine.resourceManager.getMesh("solidshape");
        texCoordHandle = solidProgram.getAttribLocation("TextureCoord");

        tileModel.translate(0.0f, 0.0f, -1.0f);
        tileModel.scale(this.width, this.height, 1.0f);

        useAlphaHandle = solidProgram.getUniformLocation("UseTextureAlpha");
        alphaHandle = solidProgram.getUniformLocation("TextureAlpha");
    }

    @Override
    protected final void reset() {
        this.width = getWidthRatio();
        this.height = getScale();
        tileModel.scale(this.width, this.height, 1.0f);
    }

    @Override
    public final void onScaleChanged(float scale) {
        super.onScaleChanged(scale);

        this.width = getWidthRatio();
        this.height = getScale();
        tileModel.scale(this.width, this.height, 1.0f);
    }

    @Override
    public final void startAnimation(float durationInSec, int transitionType, boolean reverse, RenderParams listener) {

        super.startAnimation(durationInSec, transitionType, reverse, listener);

        float texWidth = getTextureWidth();
        float texHeight = getTextureHeight();

        float pixelPerCell = 50.0f;
        // Cell size scales with texture width, so for any positive width the column count is
        // texWidth / (50 × texWidth / 1707) ≈ 34.14, truncated to 34. Rows follow the aspect: a
        // 1920×1080 texture gives cellSize ≈ 56.2 and 19 rows, 646 tiles.
        float cellSize = pixelPerCell * texWidth / 1707.0f;
        columns = (int) (texWidth / cellSize);
        rows = (int) (texHeight / cellSize);

        // tileWidth is half the center spacing widthFactor = 2 × width / columns.
        tileWidth = this.width / columns;
        tileHeight = this.height / rows;

        tiles = new Tile[columns * rows];
        int index = 0;

        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                Tile tile = new Tile();
                float widthFactor = (this.width * 2.0f) / (float) columns;
                float heightFactor = (this.height * 2.0f) / (float) rows;
                // Centers span [-width, width]: column 0 gets -width + widthFactor / 2.
                float originX = (float) column * widthFactor - (this.width * 2.0f) / 2.0f;
                float originY = (float) row * heightFactor - (this.height * 2.0f) / 2.0f;
                tile.centerX = originX + (widthFactor / 2.0f);
                tile.centerY = originY + (heightFactor / 2.0f);

                for (int i = 0; i < 2; i++) {
                    tile.corners[i] = new Transform();
                }

                // Row 0, the lowest centerY, takes v from (rows - 1) / rows to 1, and the last row
                // takes 0 to 1 / rows.
                float u = (float) column / (float) columns;
                float v = (float) (this.rows - row) / (float) this.rows;
                float u2 = (float) (column + 1) / (float) columns;
                float v2 = (float) (this.rows - (row + 1)) / (float) this.rows;

                float[] coords = {
                        u, v2,
                        u2, v2,
                        u, v,
                        u2, v2,
                        u2, v,
                        u, v
                };

                // Twelve floats: six UV pairs for the two triangles.
                tile.texCoords = MeshBuffer.createFloatBuffer(coords, 12);
                tiles[index++] = tile;
            }
        }

        Random rand = new Random();
        int maxTiles = rows * columns;
        // Each position swaps with a random index anywhere in the array, which randomizes the
        // reveal order.
        for (int i = 0; i < rows * columns; i++) {
            int swap = rand.nextInt(maxTiles);
            Tile tmp = tiles[i];
            tiles[i] = tiles[swap];
            tiles[swap] = tmp;
        }

        alpha = 0.0f;
    }

    @Override
    public final void onSceneChanged(Camera lens) {

        if (textureProgram == null) {
            return;
        }
        if (solidShape == null) {
            return;
        }

        // Draw last frame
        textureProgram.use();
        textureProgram.bindGeometry(solidShape);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        // textures[0], the source, lies under the tiles, and drawTile binds texture itself for
        // each tile.
        textures[0] = sourceTexture;
        textures[1] = texture;

        textureProgram.bindTexture(textures[0]);
        textureProgram.draw(tileModel, lens, null);
        solidShape.draw();
        textureProgram.end();

        // Draw current frame
        solidProgram.use();
        solidProgram.bindGeometry(solidShape);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        float progress = getAnimationProgress();

        int breakCount = 10;
        // Tiles are released in tenths: part tiles per tenth, with the remainder more added only
        // in the tenth step. With 646 tiles, part is 64 and more is 6.
        int more = (columns * rows) % breakCount;
        int part = (rows * columns) / breakCount;

        // Compute next part index
        int partIdx = (int) (progress * breakCount);
        boolean isFinalPart = false;
        // Below 1.0 the index is bumped, so the first tenth shows at progress 0 and progress 0.95
        // already releases all ten. Only progress 1.0, index 10, marks the final part.
        if (partIdx < breakCount) {
            isFinalPart = false;
            partIdx++;
        } else {
            isFinalPart = true;
        }

        // Compute final idx
        int limit = 0;
        // Example with 646 tiles: progress 0.25 gives index 3 and limit 192, and index 10 gives
        // 640 + 6 = 646.
        if (partIdx == breakCount) {
            limit = partIdx * part + more;
        } else {
            limit = partIdx * part;
        }

        int startIdx = 0;

        for (int i = startIdx; i < limit; i++) {

            // While any boundary is still 0, every tile draws at 0.1. After that, tiles inside the
            // limit of three frames ago are opaque, and those added two, one or zero frames ago
            // draw at 0.7, 0.4 and 0.1.
            if (boundary1 == 0 || boundary2 == 0 || boundary3 == 0) {
                alpha = 0.1f;
            } else if (i < boundary3) {
                alpha = 1.0f;
            } else if (i < boundary2) {
                alpha = 0.7f;
            } else if (i < boundary1) {
                alpha = 0.4f;
            } else {
                alpha = 0.1f;
            }

            // At the final part every tile is drawn opaque.
            if (isFinalPart == true) {
                alpha = 1.0f;
            }

            // The tile's own UV pointer is set just before drawTile, so the tile shows only its
            // cell.
            if (tiles[i] != null) {
                ShaderProgram.setAttribPointer(texCoordHandle, 2, tiles[i].texCoords);
                tiles[i].drawTile(lens, alpha);
            }

        }

        // History shifts oldest first after drawing, so this frame's limit becomes boundary1 for
        // the next frame.
        boundary3 = boundary2;
        boundary2 = boundary1;
        boundary1 = limit;

        GLES20.glDisable(GLES20.GL_BLEND);
        solidProgram.end();
    }

    @Override
    public final void update(float elapsedTime) {
        super.update(elapsedTime);
    }

    @Override
    public final void onAnimationStart() {
    }
}
