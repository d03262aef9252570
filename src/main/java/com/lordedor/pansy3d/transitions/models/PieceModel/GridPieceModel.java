/*
 * Animates a transition from the source texture to the target texture by covering the screen with
 * a grid of roughly 120-pixel cells, each drawing its own slice of the target texture. buildGrid
 * runs from reset and onScaleChanged when the size changes, and creates the cells with their
 * positions and texture-coordinate buffers. startAnimation then gives each cell a start offset
 * chosen by the edge flags and the low four bits of frame. update turns the overall animation
 * progress into a per-cell scale, and onSceneChanged draws the source full-screen with the cells
 * on top. The cell array, rows, columns, width and height are shared across these calls, so the
 * grid must be built before startAnimation reads cells.
 */
package com.lordedor.pansy3d.transitions.models.PieceModel;

import android.opengl.GLES20;

import com.lordedor.pansy3d.engine.EngineResources;
import com.lordedor.pansy3d.engine.model.Matrix2;
import com.lordedor.pansy3d.engine.model.RenderParams;
import com.lordedor.pansy3d.engine.model.Sprite;
import com.lordedor.pansy3d.engine.resourcemanager.MeshBuffer;
import com.lordedor.pansy3d.engine.resourcemanager.ShaderProgram;
import com.lordedor.pansy3d.engine.resourcemanager.TextureInfo;
import com.lordedor.pansy3d.engine.scene.Camera;

import java.nio.FloatBuffer;
import java.util.Random;

/**
 * Grid Piece
 *
 * @ Create a Grid 
 */
public final class GridPieceModel extends Sprite {
    /**
     * Location of the TextureCoord attribute, pointed at each cell's own buffer before that cell
     * is drawn.
     */
    int texCoordLocation;

    /**
     * Per-cell scale in the same units as width and height, equal to width / columns; set in
     * buildGrid and again in startAnimation.
     */
    float cellWidth;
    float cellHeight;

    int columns;
    int rows;

    float width;
    float height;
    /**
     * Fraction of the overall progress that each cell spends animating: 0.2 in mode 1 and 0.5 in
     * mode 16.
     */
    float overlap;

    boolean reverse;


    GridPiece[][] cells;

    /**
     * Supplies the random half of the start offsets in mode 16.
     */
    Random random = new Random(System.currentTimeMillis());

    protected ShaderProgram program = null;
    protected TextureInfo texture2 = null;
    protected MeshBuffer shape = null;
    protected Matrix2 transform = new Matrix2();
    
    TextureInfo[] textures = new TextureInfo[2];
    
    /**
     * 1 grows cells linearly and 16 pops them with an overshoot; it stays 0 until startAnimation
     * sees one of the edge bits.
     */
    int mode = 0;

    @Override
    public final void onInit(int width, int height, EngineResources resources) {
        super.onInit(width, height, resources);

        program = resources.programCache.getProgram(ShaderProgram.basicVs, ShaderProgram.basicFs);
        shape = resources.resourceManager.getMesh("solidshape");
        texCoordLocation = program.getAttribLocation("TextureCoord");
        transform.setPosition(0.0f, 0.0f, -1.0f);
        transform.setScale(this.width, this.height, 1.0f);
        textureAlphaHandle = program.getUniformLocation("TextureAlpha");
    }

    @Override
    protected final void reset() {
    	
    	// Rebuilds only when the size from getWidthRatio and getScale differs from the stored one,
    	// so a reset with an unchanged size keeps the existing cells and their offsets.
    	if((width != getWidthRatio()) || (height != getScale())) {
    		this.width = getWidthRatio();
    		this.height = getScale();
    		
    		transform.setScale(width, height, 1.0f);
    		buildGrid(getTextureWidth(), getTextureHeight());
    	}
    }
    
    @Override
    public final void onScaleChanged(float scaleSize) {
        super.onScaleChanged(scaleSize);

		this.width = getWidthRatio();
		this.height = getScale();
		
        transform.setScale(width, height, 1.0f);
        buildGrid(getTextureWidth(), getTextureHeight());
    }

    /**
     * The arguments are texture dimensions in pixels and only count the cells; positions and
     * scales come from the width and height fields. A zero dimension returns early and keeps any
     * previous grid.
     */
    private void buildGrid(float width, float height) {
        if(width == 0 || height == 0) {
            return;
        }

        final float cellWidth = 120.0f;
        final float cellHeight = 120.0f;

        // The division truncates, so a 1000-pixel-wide texture gives 8 columns, and the leftover
        // 40 pixels widen the cells instead of adding a column.
        columns = (int) (width / cellWidth);
        rows = (int) (height / cellHeight);

        this.cellWidth = this.width / columns;
        this.cellHeight = this.height / rows;

        cells = new GridPiece[rows][columns];

        for(int i = 0; i < rows; ++i) {
            for(int j = 0; j < columns; ++j) {
            	GridPiece piece = new GridPiece();

                piece.transform.loadIdentity();

                // Cells are laid across -width..width and -height..height, so a cell spans twice
                // its scale. With width 1 and 4 columns, cw is 0.5 and column 0 is centred at
                // -0.75.
                float cw = 2.0f * this.width / columns;
                float ch = 2.0f * this.height / rows;
                
                piece.transform.setScale(this.cellWidth, this.cellHeight, 1.0f);
                piece.transform.setPosition(j * cw - 2.0f * this.width / 2.0f + cw / 2.0f, i * ch - 2.0f * this.height / 2.0f + ch / 2.0f, -1.0f);

                // Two triangles cover this cell's slice of the texture. v is flipped against i, so
                // row 0, which is placed lowest, samples v from (rows-1)/rows to 1.
                float[] coords = new float[]{
                    j / (float) columns, (rows - i - 1.0f) / (float) rows,
                    (j + 1.0f) / (float)columns, (rows - i - 1.0f) / (float) rows,
                    j / (float)columns, (rows - i) / (float) rows,

                    (j + 1.0f) / (float) columns, (rows - i - 1.0f) / (float) rows,
                    (j + 1.0f) / (float) columns, (rows - i) / (float) rows,
                    j / (float) columns, (rows - i) / (float) rows
                };

                // 12 floats, two per vertex for six vertices, matching the attribute size of 2
                // used when drawing.
                piece.vertexBuffer = MeshBuffer.createFloatBuffer(coords, 12);

                cells[i][j] = piece;
            }
        }
    }

   
    /**
     *  Get Cell Progress
     */
    @Override
    public final void startAnimation(float duration, int edge, boolean reverse, RenderParams listener) {
    	
		// The edge bits pick the effect; if neither bit is set, mode and overlap keep the values
		// from the previous call.
		if ((edge & 0x4000) == 0x4000) {
			mode = 1;
		}
		else if ((edge & 0x8000) == 0x8000) {
			mode = 16;
		}
		
		if (mode == 16) { //scale 
			overlap = 0.5f;
		}
		else if(mode == 1) {
            overlap = 0.2f;
		}
    	
        super.startAnimation(duration, edge, reverse, listener);
        this.reverse = reverse;
        
        // Recomputed from the stored size so that the scales used by update match the current
        // grid.
        cellWidth = width / columns;
        cellHeight = height / rows;
        
        //Get Cell Progress
        for(int i = 0; i < rows; ++i) {
            for(int j = 0; j < columns; ++j) {
            	GridPiece piece = cells[i][j];
            	
            	if (mode == 1) {
            		// The low four bits of frame pick the sweep: 1–2 by column, 3–4 by row, 5–8
            		// along the diagonals; any other value leaves the offsets unchanged. For case
            		// 6 with 4 columns and 3 rows, cell (0,0) gets 1 and cell (2,3) gets 1 - 5/7 ≈
            		// 0.29.
            		switch (frame & 0xf) {
					case 1:
					case 2:
						piece.progress = j / (float) columns;
						break;

					case 3:
					case 4:
						piece.progress = (rows - i) / (float) rows;
						break;

					case 5:
						piece.progress = 1.0f - (j - i + rows)
								/ (float) (columns + rows);
						break;

					case 6:
						piece.progress = 1.0f - (j + i) / (float) (columns + rows);
						break;

					case 7:
						piece.progress = (j + i) / (float) (columns + rows);
						break;

					case 8:
						piece.progress = (j - i + rows) / (float) (columns + rows);
						break;
					}
            		
            		// Reversing mirrors the sweep so that it starts from the opposite side.
            		if (this.reverse) {
                        piece.progress = 1.0f - piece.progress;
                    }

            	} else if (this.mode == 16) {
            		switch (frame & 0xf) {
					case 1:
					case 2:
						// Half of the offset comes from the column and half from random jitter, so
						// cells start at scattered times while the sweep direction stays visible.
						piece.progress = (j / (float) columns) * 0.5f + random.nextFloat() * 0.5f;
						
						if (piece.progress < 0.0f) {
                            piece.progress = 0.0f;
                        }
						
						if (piece.progress > 1.0f) {
                            piece.progress = 1.0f;
                        }
						
						break;

					case 3:
					case 4:
						piece.progress = ((rows - i) / (float) rows) * 0.5f+ random.nextFloat() * 0.5f;

						if (piece.progress < 0.0f) {
                            piece.progress = 0.0f;
                        }
						
						if (piece.progress > 1.0f) {
                            piece.progress = 1.0f;
                        }
						
						break;

					case 5:
						piece.progress = (j + i) / (float) (columns + rows);
						break;

					case 6:
						piece.progress = (j - i + rows) / (float) (columns + rows);
						break;

					case 7:
						piece.progress = 1.0f - (j - i + rows) / (float) (columns + rows);
						break;

					case 8:
						piece.progress = 1.0f - (j + i) / (float) (columns + rows);
						break;
					}
            		
            		if (this.reverse) {
                        piece.progress = 1.0f - piece.progress;
                    }
            	}
            }
        }
    }

    /**
     * Anim Start
     */
    @Override
    public final void onAnimationStart() {

    }

    @Override
    public final void onSceneChanged(Camera camera) {
        if(program == null) {
        	return;
        }
        
        if(shape == null) {
        	return;
        }

        program.use();
        program.bindGeometry(shape);

        // Depth testing is off, so each draw lands over the previous one in call order, and the
        // cells cover the full-screen source.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        // textures[0] is the outgoing source and textures[1] the target.
        textures[0] = sourceTexture;
        textures[1] = texture;

        // State 0 shows only the source, state 2 only the target, and state 1 the source with the
        // target cells drawn over it.
        if(animator.getState() == 0) {
            program.bindTexture(textures[0]);
            program.draw(transform, camera, null);
            shape.draw();
        }else if(animator.getState() == 2) {
            program.bindTexture(textures[1]);
            program.draw(transform, camera, null);
            shape.draw();
        }else if(animator.getState() == 1) {
            program.bindTexture(textures[0]);
            program.draw(transform, camera, null);
            shape.draw();

            program.bindTexture(textures[1]);
            for(int i = 0; i < rows; ++i) {
                for(int j = 0; j < columns; ++j) {
                    if(cells[i][j] != null) {
                        // Each cell has its own texture coordinates but shares the mesh bound
                        // above; its transform sets its place and size.
                        ShaderProgram.setAttribPointer(texCoordLocation, 2, cells[i][j].vertexBuffer);
                        cells[i][j].draw(camera);
                    }
                }
            }
        }

        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        program.end();
    }

    @Override
    public final void update(float elapsed) {
        super.update(elapsed);

        float progress = getAnimationProgress();

        //cell progress & transform
        if (animator.getState() == 1) {
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < columns; j++) {
                    if (cells[i][j] != null) {
                        GridPiece piece = cells[i][j];

                        float cellProgress;
                        if (reverse) {
                            // A cell stays at 0 until the overall progress passes (1 - overlap)
                            // times its offset, then reaches 1 after another overlap of progress.
                            // With overlap 0.2 and offset 0.5 it runs from progress 0.4 to 0.6.
                            // startAnimation already inverted the offset when reversing, so 1 -
                            // piece.progress here gives back the sweep's original value.
                            cellProgress = (progress - (1.0f - overlap) * (1.0f - piece.progress)) / overlap;
                        } else {
                            cellProgress = (progress - (1.0f - overlap) * (piece.progress)) / overlap;
                        }

                        if (cellProgress <= 0.0f) {
                            cellProgress = 0.0f;
                        }

                        if (cellProgress >= 1.0f) {
                            cellProgress = 1.0f;
                        }

                        if (this.mode == 1) {
                            // Mode 1 grows the cell linearly from nothing to full size.
                            piece.transform.setScale(cellWidth * cellProgress, cellHeight * cellProgress, 1.0f);
                        } else if (this.mode == 16) { //scale 
                            // The scale rises to 1.3 at cellProgress 0.5 and falls back to 0 at 1;
                            // the check below holds it at full size once cellProgress exceeds half
                            // the overlap. With overlap 0.5, cellProgress 0.1 gives 1.3·sin(0.1π)
                            // ≈ 0.40 and keeps it, while 1.0 gives 0 and is raised to 1.
                            float scale = 1.3f * (float) Math.sin(Math.PI * cellProgress);

                            if (cellProgress * 2.0f > overlap && (scale < 1.0f)) {
                                scale = 1.0f;
                            }
                            piece.transform.setScale(cellWidth * scale, cellHeight * scale, 1.0f);
                        }
                    }
                }
            }
        }
    }

    /**
     * One cell, holding its texture-coordinate buffer, its transform and its start offset in
     * [0,1]; it draws with the outer program and mesh.
     */
    final class GridPiece {
        FloatBuffer vertexBuffer;
        Matrix2 transform = new Matrix2();

        float progress;

        final void draw(Camera camera) {
            program.draw(transform, camera, null);
            shape.draw();
        }
    }

}
