/*
 * Animates a transition by drawing the target texture as 40-pixel strips over the full-screen
 * source, vertical or horizontal depending on frame. startAnimation builds the strips, each with a
 * position and a texture-coordinate buffer for its slice. update moves the strips from the overall
 * progress, and onSceneChanged draws the source and then every strip. With the flags set in onInit
 * the strips only slide: alternate strips start offset to opposite sides and meet in place as
 * progress reaches 1.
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

public final class StripPieceModel extends Sprite {
	protected ShaderProgram program = null;
	protected MeshBuffer shape = null;
	protected Matrix2 transform = new Matrix2();

	int flags = 0;
	int texCoordLocation;

	/**
	 * Starts at 1 and changes only when the low four bits of frame are 1–4.
	 */
	int direction = 1; //0  水平 1垂直
	int pieceCount;
	/**
	 * View size in pixels from onInit, used only to count strips.
	 */
	int viewHeight, viewWidth;

	float pieceWidth;
	float pieceHeight;
	float width, height;
	float progressScale;

	boolean reverse;
	
	TextureInfo []textures = new TextureInfo[2];
	
	StripPiece[] pieces;

	@Override
	public final void onInit(int width, int height, EngineResources resources) {
		super.onInit(width, height, resources);

		viewWidth = width;
		viewHeight = height;

		program = resources.programCache.getProgram(ShaderProgram.basicVs, ShaderProgram.basicFs);
		shape = resources.resourceManager.getMesh("solidshape");
		texCoordLocation = program.getAttribLocation("TextureCoord");
		transform.setPosition(0.0f, 0.0f, -1.0f);

		// only the sliding offset is enabled
		flags = 4;

		// textureAlphaHandle holds the location of the "TextureAlpha" uniform, set to 1 on every draw.
		textureAlphaHandle = program.getUniformLocation("TextureAlpha");
	}

	@Override
	protected final void reset() {
	
        // reset always takes the current size, but strips are built only in startAnimation, so
        // their positions and scales follow a new size only at the next start.
        width = getWidthRatio();
        height = getScale();
		
		transform.setScale(width, height, 1.0f);
	}
	
	@Override
	public final void onScaleChanged(float ratio) {
		super.onScaleChanged(ratio);

        this.width = getWidthRatio();
        this.height = getScale();
		
		transform.setScale(this.width, this.height, 1.0f);
	}

	/**
	 * 通过下 开始动画 来计算各个pieces，其它变量的值
	 */
	@Override
	public final void startAnimation(float duration, int edge, boolean reverse, RenderParams listener) {
		super.startAnimation(duration, edge, reverse, listener);

		this.reverse = reverse;

		if (!this.reverse) {
            swapTextures();
        }

		// 1–2 give horizontal strips stacked top to bottom and 3–4 give vertical strips side by
		// side; any other value keeps the previous direction.
		switch(frame & 0xf) {
		case 1:
		case 2:
		{
			direction = 0;//     水平
			break;
		}

		case 3:
		case 4:
		{
			direction = 1;//垂直
			break;
		}
		}

		if(direction == 1) {
			// One strip per 40 pixels, truncated: a 1080-pixel-wide view gives 27 strips.
			pieceCount = (int) (viewWidth / 40.0f);
			pieceWidth = width / pieceCount;
			pieceHeight = height;
		}
		
		if(direction == 0) {
			pieceCount = (int) (viewHeight / 40.0f);
			pieceWidth = width;
			pieceHeight = height / pieceCount;
		}
		

		// With pieceCount 0 no strips are built, and the draw and update loops run zero times.
		if (pieceCount != 0) {
			pieces = new StripPiece[pieceCount];
			
			for (int i = 0; i < pieceCount; i++) {
				float t1 = 0.0f , t2 = 0.0f, t3 = 0.0f, t4 = 0.0f;

				StripPiece piece = new StripPiece();
				piece.index = i;
				piece.transform.loadIdentity();
				
				if (direction == 1) {
					// Strips span -width..width, so each is twice pieceWidth wide, and strip i is
					// centred at pieceW·(i + 0.5) - width.
					float pieceW = 2.0f * width / pieceCount;
					piece.transform.setPosition(pieceW * i - 2.0f * width / 2.0f + pieceW / 2.0f, 0.0f, -1.0f);

					t1 = i / (float)pieceCount;
					t2 = 0.0f;
					t3 = (i + 1) / (float)pieceCount;
					t4 = 1.0f;
				}
				
				if (direction == 0) {
					float pieceH = 2.0f * height / pieceCount;
					piece.transform.setPosition(0, pieceH * i - 2.0f * height / 2.0f + pieceH / 2.0f, -1.0f);

					
					// Horizontal strips flip v against i, so strip 0, which is placed lowest,
					// samples v from (n-1)/n to 1.
					t1 = 0.0f;
					t2 = (pieceCount - i - 1) / (float)pieceCount;
					t3 = 1.0f;
					t4 = (pieceCount - i) / (float)pieceCount;
				}
				piece.transform.setScale(this.pieceWidth, this.pieceHeight, 1.0f);
				
				float[] texCoords = new float[] {
						t1, t2,
						t3, t2,
						t1, t4,

						t3, t2,
						t3, t4,
						t1, t4,
				};

				// 12 floats, two per vertex for the two triangles.
				piece.vertexBuffer = MeshBuffer.createFloatBuffer(texCoords, 12);

				pieces[i] = piece;
			}
		}
		
		if(direction == 1) {
			pieceWidth = width / pieceCount;
			pieceHeight = height;
		}
		
		if(direction == 0) {
			pieceWidth = width;
			pieceHeight = height / pieceCount;
		}
		
		progressScale = duration * 0.5f;
		for(int i = 0; i < pieceCount; ++i) {
			StripPiece s = pieces[i];
			// Offsets rise from 0 to just under 0.5 across the strips.
			s.progress = 0.5f * i / (float)pieceCount;
		}
	}

	@Override
	public final void onSceneChanged(Camera camera) {
		if (program == null) {
            return;
        }
		
		if (shape == null) {
            return;
        }

		program.use();
		program.bindGeometry(shape);

		GLES20.glDisable(GLES20.GL_DEPTH_TEST);

		ShaderProgram.setFloat(textureAlphaHandle, 1.0f);
		
		// These filter settings apply to whichever texture is bound to GL_TEXTURE_2D at this
		// moment, before the bindTexture calls below.
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
				GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
				GLES20.GL_LINEAR);

        textures[0] = sourceTexture;
        textures[1] = texture;

		if (animator.getState() == 0) {
			program.bindTexture(textures[0]);
			program.draw(transform, camera, null);
			shape.draw();

		} else if (animator.getState() == 1
				|| animator.getState() == 2) {
			// In states 1 and 2 the strips of textures[1] are drawn over the full source, so the
			// finished state still shows the strips at rest.
			program.bindTexture(textures[0]);
			program.draw(transform, camera, null);
			shape.draw();

			program.bindTexture(textures[1]);
			for (int i = 0; i < pieceCount; i++) {
				if (pieces[i] == null) {
                    continue;
                }
				
				ShaderProgram.setAttribPointer(texCoordLocation, 2, pieces[i].vertexBuffer);
				pieces[i].draw(camera);
			}
		}

		GLES20.glEnable(GLES20.GL_DEPTH_TEST);

		program.end();
	}

	@Override
	public final void update(float elapsed) {
		super.update(elapsed);

		float progress = getAnimationProgress();

		for (int i = 0; i < pieceCount; i++) {
			if (pieces[i] == null) {
                continue;
            }

			StripPiece piece = pieces[i];

			float pieceProgress;
			if (reverse) {
                // The offset term is multiplied by zero, so every strip uses the overall progress
                // clamped to [0,1], and all strips move together.
                pieceProgress = (progress - (1.0f - piece.progress) * 0.0f) / 1.0f;
            } else {
                pieceProgress = (progress - (piece.progress) * 0.0f) / 1.0f;
            }

			if (pieceProgress <= 0.0f) {
                pieceProgress = 0.0f;
            }

			if (pieceProgress >= 1.0f) {
                pieceProgress = 1.0f;
            }

			// 转过来
			if ((flags & 2) != 0) {
				// This branch and the scaling branch below run only when bit 2 or bit 1 of flags
				// is set; onInit sets 4, which enables neither.
				piece.transform.loadIdentity();
				if (direction == 1) {
                    piece.transform.rotateY(pieceProgress * 180.0f);
                }
				if (direction == 0) {
                    piece.transform.rotateX(pieceProgress * 180.0f);
                }
			}

			// 平移
			if ((flags & 4) != 0) {
				// Even strips start on the positive side and odd ones on the negative, 2·height
				// (or 2·width) away, and slide to rest. With height 1 and progress 0.25, an even
				// vertical strip sits 1.5 above its place.
				float sgn = (piece.index % 2 == 0) ? 1.0f : -1.0f;
				if (direction == 1) {
                    piece.transform.setPositionY(sgn * (1.0f - pieceProgress) * 2.0f * height);
                } else if (direction == 0) {
                    piece.transform.setPositionX(sgn * (1.0f - pieceProgress) * 2.0f * width);
                }
			}

			// （缩放）
			if ((flags & 1) != 0) {
				if (direction == 1) {
                    piece.transform.setScale(pieceWidth * (1.0f - pieceProgress),pieceHeight, 1.0f);
                } else if (direction == 0) {
                    piece.transform.setScale(pieceWidth, pieceHeight * (1.0f - pieceProgress),1.0f);
                }
			}

		}
	}

	@Override
	public final void onAnimationStart() {
	}

	/**
	 * One strip, holding its index (which picks its slide side), its transform, its
	 * texture-coordinate buffer and its start offset; it draws with the outer program and mesh.
	 */
	final class StripPiece {
		FloatBuffer vertexBuffer;
		Matrix2 transform = new Matrix2();
		int index;
		float progress;

		final void draw(Camera camera) {
			program.draw(transform, camera, null);
			shape.draw();
		}
	}

}
