/*
 * Turns a slide into frames: SlidePainter paints it through SlideOverlay into slideBitmap, and the
 * static path stretches that bitmap into frameRect. For an animated slide, nextBuild() snapshots
 * the current bitmap, advances ShowAnimationUtils and marks the cache stale. drawAnimationFrame()
 * then draws the snapshot with the repainted slide faded over it until the build's duration
 * passes. The overlay asks ShowAnimationUtils which shapes show, so each repaint follows the build
 * step; nextBuild() and captureFrame() hold the renderer's lock.
 */
package com.lordedor.show.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.lordedor.animation.AnimationEngine;
import com.tf.drawing.IShape;
import com.tf.drawing.ShapeRange;
import com.tf.show.doc.Slide;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.graphics.SlideOverlay;

import java.util.List;

/**
 * Draws the frames of the slide show: the slide, painted once into a bitmap at the screen's
 * resolution, then fitted into the frame of the view (offset, size and scale that the view sets
 * on each layout).
 */
public final class SlideRenderer {

	/** The copies of the played slide's shapes, kept by id for the animation player. */
	public static final ShapeRange shapeContainer = new ShapeRange();

	public Slide slide;
	public boolean ready;
	/** Whether the slide is played by the animation player (it has a timing tree). */
	public boolean animated;
	/**
	 * Set false whenever the slide or the build step changes; the next draw then repaints
	 * slideBitmap before using it.
	 */
	public boolean cached;
	public final AnimationEngine engine = new AnimationEngine();
	public List<IShape> slideShapes;
	public final SlidePainter slidePainter = new SlidePainter();

	public Bitmap slideBitmap;
	public Bitmap cachedBitmap;
	public Bitmap backBuffer;
	private Bitmap background;

	public int frameWidth;
	public int frameHeight;
	public int offsetX;
	public int offsetY;
	public final Rect frameRect = new Rect();
	public float scale;
	public boolean scaleChanged;

	private final SlideOverlay overlay;
	/** The slide before the build that plays, and the time and length of the build. */
	private Bitmap buildBitmap;
	private long buildStart;
	private long buildDuration;
	private final AnimationBitmap effect = new AnimationBitmap();
	private final BitmapTransitionRenderer effectRenderer = new BitmapTransitionRenderer();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	/** Paints the slide into the slide bitmap. */
	public final class SlidePainter {
		public void setSlide(Slide slide) {
			SlideRenderer.this.slide = slide;
			cached = false;
		}

		void paint() {
			// Without a live slide bitmap nothing is painted and cached stays false, so each later
			// draw tries again.
			if (slideBitmap == null || slideBitmap.isRecycled()) {
				return;
			}
			Canvas c = new Canvas(slideBitmap);
			overlay.draw(c, slide, false);
			cached = true;
		}
	}

	public SlideRenderer(ShowActivity activity) {
		this.overlay = new SlideOverlay(activity) {
			@Override
			protected boolean isShown(IShape shape) {
				// A slide without animation shows every shape; an animated one hides shapes whose
				// entrance has not come yet or whose exit has passed.
				return !animated || ShowAnimationUtils.isShown(shape.getShapeID());
			}
		};
	}

	/**
	 * Plays the slide's next build: the slide as it was stays under the slide with the build,
	 * which fades in over it for the build's time.
	 */
	public synchronized void nextBuild(long duration) {
		// With no bitmap to snapshot, the step still advances, so the build appears at the next
		// paint without a fade.
		if (slideBitmap == null || slideBitmap.isRecycled()) {
			ShowAnimationUtils.nextBuild();
			return;
		}
		// Painting first makes the snapshot match the step before this build, not an older one.
		if (!cached) {
			slidePainter.paint();
		}
		recycleBitmap(buildBitmap);
		// The copy is taken before the step advances, so buildBitmap holds the slide without this
		// build's shapes.
		buildBitmap = slideBitmap.copy(slideBitmap.getConfig(), false);
		ShowAnimationUtils.nextBuild();
		buildStart = System.currentTimeMillis();
		buildDuration = duration;
		// Forces the next frame to repaint slideBitmap at the new step.
		cached = false;
	}

	public static Bitmap createBitmap(int width, int height) {
		return ShowAnimationUtils.createBitmap(width, height, Bitmap.Config.RGB_565);
	}

	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/** @return the frame as it is drawn now, null before the view is laid out */
	public synchronized Bitmap captureFrame() {
		// Before layout the frame has no size, and Bitmap.createBitmap would reject it.
		if (frameWidth <= 0 || frameHeight <= 0) {
			return null;
		}
		Bitmap frame = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(frame);
		// Shifting by the negative offsets maps a frameRect that starts at offsetX, offsetY onto
		// the bitmap's origin.
		canvas.translate(-offsetX, -offsetY);
		if (animated) {
			drawAnimationFrame(canvas);
		} else {
			drawStaticFrame(canvas);
		}
		return frame;
	}

	/** A picture shown in place of the slide until its own is painted. */
	public void setBackground(Bitmap bitmap) {
		this.background = bitmap;
	}

	/**
	 * Draws the slide into its frame.
	 *
	 * @return the animation status: 0, nothing plays
	 */
	public int drawStaticFrame(Canvas canvas) {
		// Until a slide is set and ready, only the background picture, if there is one, fills the
		// frame.
		if (slide == null || !ready) {
			if (background != null) {
				canvas.drawBitmap(background, null, frameRect, paint);
			}
			return 0;
		}
		if (!cached) {
			slidePainter.paint();
		}
		if (slideBitmap != null && !slideBitmap.isRecycled()) {
			canvas.drawBitmap(slideBitmap, null, frameRect, paint);
		}
		return 0;
	}

	/**
	 * Draws a frame of an animated slide, as the builds so far leave it: while a build plays, the
	 * slide with it fades in over the slide before it.
	 *
	 * @return the animation status: 1 while a build plays, else 0
	 */
	public int drawAnimationFrame(Canvas canvas) {
		long elapsed = System.currentTimeMillis() - buildStart;
		// The fade ends after its duration, or at once when there is no snapshot or no ready
		// slide; the snapshot is then freed and the slide drawn plainly.
		if (buildBitmap == null || elapsed >= buildDuration || slide == null || !ready) {
			recycleBitmap(buildBitmap);
			buildBitmap = null;
			return drawStaticFrame(canvas);
		}
		if (!cached) {
			slidePainter.paint();
		}
		canvas.drawBitmap(buildBitmap, null, frameRect, paint);
		// The copy keeps the fade from changing the shared paint that drew the snapshot.
		Paint effectPaint = new Paint(paint);
		effect.filter = AnimationBitmap.AnimFilter.fade;
		// Fraction of the build done: 150 ms into a 600 ms build gives 0.25. It stays below 1
		// here, since the check above catches elapsed >= buildDuration, including a zero duration.
		effect.time = (double) elapsed / buildDuration;
		effectRenderer.applyAnimation(canvas, effect, effectPaint);
		// slideBitmap now holds the slide with the new build, drawn over the snapshot through the
		// faded paint.
		canvas.drawBitmap(slideBitmap, null, frameRect, effectPaint);
		return 1;
	}
}
