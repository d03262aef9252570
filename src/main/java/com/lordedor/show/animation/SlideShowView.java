/*
 * Runs a slide show on a SurfaceView. startSlideShow prepares the shared SlideRenderer for the
 * current slide: it decides from the slide's timing tree whether to animate, pushes each shape's
 * geometry and fill into the native variable factory, binds actors to the player, and then builds
 * a RenderThread over the view's holder. The render thread draws animation or static frames plus
 * pen strokes, and waits on `lock` while drawEnabled is false. pause, resume and the surface
 * callbacks flip that flag under the same lock. Taps and flings go to navigate and navigateBack,
 * and updateLayout refits the frame and pen shapes whenever the surface size changes.
 */
package com.lordedor.show.animation;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.lordedor.animation.ActorFactory;
import com.lordedor.animation.AnimationEngine;
import com.lordedor.animation.AnimationPlayer;
import com.lordedor.animation.VariableFactory;
import com.tf.drawing.FillFormat;
import com.tf.drawing.IShape;
import com.tf.show.doc.Slide;
import com.tf.show.doc.SlideTiming;
import com.tf.show.doc.anim.CTTimeNodeList;
import com.tf.show.doc.anim.DocElement;
import com.tf.show.util.ShowUtils2;
import com.tf.thinkdroid.show.ShapeListUtils;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.ShowAndroidMemoryManager;
import com.tf.thinkdroid.show.ShowDocContext;
import com.tf.thinkdroid.show.ShowUtils;
import com.tf.thinkdroid.show.common.R;
import com.tf.thinkdroid.show.doc.DocumentAccessor;
import com.tf.thinkdroid.show.animation.AnimationManager;
import com.tf.thinkdroid.show.animation.SlideAnimator;
import com.tf.thinkdroid.show.event.SlideShowEventListener;
import com.tf.thinkdroid.show.notepad.DrawManager;
import com.tf.thinkdroid.show.notepad.PenShape;
import com.tf.thinkdroid.show.notepad.Stage;
import com.tf.thinkdroid.show.widget.SlideShowControls;
import com.tf.thinkdroid.show.widget.adapter.SlideAdapter;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.List;

/**
 * Slide show view.
 * 
 */
public class SlideShowView extends SurfaceView implements SurfaceHolder.Callback, SlideShowEventListener {

	/**
	 * Second surface. setDualView registers this view on its holder too, so the surface callbacks
	 * compare holders to tell the two surfaces apart.
	 */
	public SurfaceView dualView;
	/**
	 * Guarded by `lock`. While false, the render loop blocks on `lock`. The loop clears it after a
	 * frame when no animation runs, touch is off and no redraw is pending.
	 */
	private boolean drawEnabled = true;
	/**
	 * Set by resume when drawing is already on, so the render loop draws one more frame instead of
	 * switching drawing off.
	 */
	private boolean redrawRequested = false;
	private Object lock = new Object();
	/**
	 * Last status returned by the renderer's draw call. It starts at -1, which isAnimationRunning
	 * treats as not running.
	 */
	private int animationStatus = -1;
	/**
	 * Computed in startSlideShow. navigate compares it to exit the show, and showLastSlideMessage
	 * compares it to show a toast.
	 */
	private int lastSlideIndex = 0;
	
	public boolean slideShowStarted = false;
	
	/**
	 * When true, touches go to the stage's listener and the render loop keeps redrawing every 5
	 * ms.
	 */
	public boolean touchEnabled = false;
	
	/**
	 * Set in surfaceChanged when both dual-view sizes are non-zero. For example, a dual height of
	 * 1080 over a view height of 540 gives scale 2, and a dual width of 2400 with a view width of
	 * 1000 gives offsetX (2400 - 2000) / 2 = 200.
	 */
	private float scale = 1f;
	private float offsetX = 0.0f;
	private float offsetY = 0.0f;
	private int dualViewWidth = 0;
	private int dualViewHeight = 0;

	public SlideRenderer renderer = null;
	public RenderThread renderThread = null;

	/**
	 * startSlideShow returns early when the animation manager's index equals this, so the same
	 * slide is not set up twice.
	 */
	public int previousSlideIndex = -1;
	public int slideIndex = -1;

	protected ShowActivity activity = null;
	protected SlideAdapter adapter = null;

	protected GestureDetector gestureDetector = null;
	
	/**
	 * Refreshed from renderer.frameRect on each getClipRect call. It keeps the last value if the
	 * renderer is null.
	 */
	private Rect clipRect = null;
	
	/**
	 * Holds the thread while the main surface is destroyed, until surfaceCreated puts it back.
	 */
	public RenderThread savedRenderThread = null;

	public SlideShowView(Context context) {
		super(context);
		activity = (ShowActivity) context;
		init(context);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (ShowActivity) context;
		init(context);
	}

	public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		activity = (ShowActivity) context;
		init(context);
	}

	private void init(Context context) {
		activity = (ShowActivity) context;
	    gestureDetector = new GestureDetector(context, new GestureListener());
		// Touches reach the stage only while touchEnabled. Returning false otherwise lets the view
		// fall through to onTouchEvent and the gesture detector.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (touchEnabled) 
					return activity.getAnimationManager().getStage().touchListener.onTouch(v, event);
				
				return false;
			}
		});
	}

	/**
	 * Start slide animation.
	 */
	public final void startSlideShow() {
		slideIndex = activity.getAnimationManager().currentSlideIndex;
		
		if(slideIndex == previousSlideIndex){
			return;
		}
		Slide slide = activity.getDocumentState().getCurrentSlide();

		ShowDocContext docCon = activity.getDocumentState();
		boolean isComplete = docCon.complete;
		DocumentAccessor sdp = docCon.getSession().accessor;
		int slideCount = sdp.getSlideCount();
		// A completed document uses the final index. Otherwise the loop scans backward for the
		// last visible slide, or leaves -1 if none is visible. For example, with 5 slides where 3
		// and 4 are hidden, the result is 2.
		lastSlideIndex = slideCount - 1;
		if(!isComplete) {
			lastSlideIndex = -1;
			for(int i =  slideCount - 1; 0 <= i; i--) {
				Slide curSlide = sdp.getSlide(i);
				if(curSlide.isVisible()) {
					lastSlideIndex =i;
					break;
				}
			}
		}

		// Stops the old loop before the renderer is reconfigured. setRunning takes the renderer
		// monitor, so it waits for any frame in progress.
		if (renderThread != null)
			renderThread.setRunning(false);

		if (renderer == null) {
			renderer = new SlideRenderer(activity);
		}
		
		// All setup holds the renderer monitor, so the render thread and updateLayout never see a
		// half-configured slide. ready stays false until the end.
		synchronized (renderer) {
			
			renderer.slide = slide;
			
			// Setup renderer for animation
			renderer.ready = false;

			SlideTiming slideTiming = renderer.slide.timing;

			// Confirm the slide has animation.

			boolean hasAnimation = true;

			// The slide animates only if timing exists and the first time node is a "par" whose
			// "cTn" child holds a "childTnLst".
			if (renderer.slide.timing != null) {
				CTTimeNodeList rootTimeNodeList = slideTiming.getTimeNodeList();
				if (rootTimeNodeList == null) {
					hasAnimation = false;
				} else {
					DocElement rootTimeNode = rootTimeNodeList.getChildNode(0);
					if (rootTimeNode == null) {
						hasAnimation = false;
					} else {
						String rootNodeName = rootTimeNode.getName();
						if (rootNodeName.equals("par")) {
							DocElement ctn = rootTimeNode.getChildNode("cTn");
							DocElement childTnLst = ctn
									.getChildNode("childTnLst");
							if (childTnLst == null) {
								hasAnimation = false;
							}
						} else {
							hasAnimation = false;
						}
					}
				}
			} else {
				hasAnimation = false;
			}

			// Animation also needs a native engine. Without one, the slide renders statically.
			if (hasAnimation && renderer.engine == null) {
				hasAnimation = false;
			}

			if (hasAnimation) {
				renderer.animated = true;
				
			} else {
				renderer.animated = false;
			}

			// A labelled block, so a failed timing build can jump to the cached/ready reset with
			// animated already false.
			setup: {
				if (renderer.animated) {

					int slideId = renderer.slide.slideId;
					Dimension paperSize = renderer.slide.getPaperSize();

					// Recreate the native animation objects
					if (renderer.engine != null) {
						// Each native object that exists is released and replaced, so no actors or
						// variables from the previous slide stay attached.
						AnimationEngine engine = renderer.engine;
						if (engine.player != null) {
							engine.player.release();
							engine.player = null;
							engine.player = new AnimationPlayer();
						}
						if (engine.variableFactory != null) {
							engine.variableFactory.release();
							engine.variableFactory = null;
							engine.variableFactory = new VariableFactory();
						}
						if (engine.actorFactory != null) {
							engine.actorFactory.release();
							engine.actorFactory = null;
							engine.actorFactory = new ActorFactory();
						}
					}

					// Both the static shape container and the animation utilities are shared
					// state, so they are emptied before this slide's shapes are added.
					SlideRenderer.shapeContainer.shapes.clear();
					ShowAnimationUtils.reset();

					if (renderer.slideShapes != null && !renderer.slideShapes.isEmpty())
						renderer.slideShapes.clear();

					if (renderer.engine != null) {
						boolean result = new TimingBuilder(renderer.slide)
								.build(renderer.engine.actorFactory);
						// When TimingBuilder cannot build the timing into the actor factory, the
						// slide falls back to static rendering.
						if (!result) {
							renderer.animated = false;
							break setup;
						}
						renderer.slideShapes = ShapeListUtils.getShapes(
								renderer.slide, false);

						// Each shape is copied into the shared container under its original ID.
						// The original's properties are written to the variable factory between
						// StartVariableInput and FinishVariableInput.
						for (int j = 0; j < renderer.slideShapes.size(); ++j) {
							final IShape shape = renderer.slideShapes.get(j);
							IShape newShape = shape.copy();
							newShape.setShapeID(shape.getShapeID());

							SlideRenderer.shapeContainer.add(newShape);

							if (renderer.engine != null) {
								VariableFactory spec = renderer.engine.variableFactory;

								if(shape != null){
									long id = shape.getShapeID();
									spec.nativeApi.StartVariableInput(spec.handle, id);
			
									// Visible
									boolean visible = shape.isHidden() ? false : true;
									spec.nativeApi.SetVisible(spec.handle, visible);
			
									// Rotation is zeroed so the bounds are unrotated, and it is
									// restored after the input finishes. The angle is sent
									// separately only when isRotateOK.
									double origRoatation = shape.getRotation();
									shape.setRotation(0.0);
			
									Rectangle bounds = ShowUtils2
											.getBoundsRectangle(shape);
			
									// Centre and size are normalised to the paper size. For
									// example, paper 9000 wide with bounds x 1000 and width 2000
									// gives x = 2000/9000 ≈ 0.222 and w ≈ 0.222.
									double slideWidth = paperSize.getWidth();
									double slideHeight = paperSize.getHeight();
									double x = (bounds.x + bounds.width / 2.0)
											/ slideWidth;
									double y = (bounds.y + bounds.height / 2.0)
											/ slideHeight;
									double w = (double) bounds.width
											/ slideWidth;
									double h = (double) bounds.height
											/ slideHeight;
			
									spec.nativeApi.SetX(spec.handle, x);
									spec.nativeApi.SetY(spec.handle, y);
									spec.nativeApi.SetW(spec.handle, w);
									spec.nativeApi.SetH(spec.handle, h);
			
									if (shape.isRotateOK()) {
										spec.nativeApi.SetRotate(
												spec.handle, origRoatation);
									}
			
									FillFormat fillFormat = shape
											.getFillFormat();
			
									boolean styleFill = fillFormat
											.getBooleanProperty(FillFormat.FILLED);
									spec.nativeApi.SetFillOn(
											spec.handle, styleFill);
			
									fillFormat.getForeColor().toColor(shape)
											.getRGB();
			
									// Packs the fore colour in ARGB order. Red 0x12, green 0x34
									// and blue 0x56 fill the low 24 bits as 0x123456, with alpha
									// shifted above them.
									long fillColor = 0;
									fillColor = fillFormat.
											getForeColor().toColor(shape).getAlpha()
											<< 24
											| fillFormat.
											getForeColor().toColor(shape).getRed()
											<< 16
											| fillFormat.
											getForeColor().toColor(shape).getGreen()
											<< 8
											| fillFormat.
											getForeColor().toColor(shape).getBlue();
			
									spec.nativeApi.SetFillColor(
											spec.handle, fillColor);
			
									double styleOpacity = fillFormat
											.getDoubleProperty(FillFormat.OPACITY);
									spec.nativeApi.SetStyleOpacity(spec.handle,
											styleOpacity);
			
									boolean strokeOn = shape.isStrokeOK();
									spec.nativeApi
											.SetStrokeOn(spec.handle, strokeOn);
			
									// Scale is always sent as 1.0 on both axes.
									double x_scale = 1.0f;
									double y_scale = 1.0f;
									spec.nativeApi.SetScaleX(spec.handle,
											x_scale);
									spec.nativeApi.SetScaleY(spec.handle,
											y_scale);
			
									boolean flipH = shape.isFlipH();
									spec.nativeApi
											.SetFlipH(spec.handle, flipH);
			
									boolean flipV = shape.isFlipV();
									spec.nativeApi
											.SetFlipV(spec.handle, flipV);
			
									spec.nativeApi.FinishVariableInput(spec.handle);
									shape.setRotation(origRoatation);
								}
							}
						}

						// Bind the shape variables and actors to the player
						if (renderer.engine != null) {
							// Binding runs once after all shapes are loaded.
							// SetVariableExternFactory and MakeActors need a non-zero player
							// handle, while Attach runs whenever all three objects exist.
							AnimationEngine engine = renderer.engine;
							if (engine.player != null && engine.variableFactory != null
									&& engine.actorFactory != null) {
								AnimationPlayer player = engine.player;
								if (player.handle != 0L) {
									player.nativeApi.SetVariableExternFactory(player.handle,
											engine.variableFactory.handle, slideId);
								}
								if (player.handle != 0L) {
									player.nativeApi.MakeActors(player.handle,
											engine.actorFactory.handle, slideId);
								}
								player.nativeApi.Attach(player.handle,
										engine.variableFactory.handle, slideId);
							}
						}
					}

					// Finds the first shape in slide order that the animation utilities mark as
					// animated. -1 means none is animated.
					List<IShape> shapes = ShapeListUtils.getShapes(
							renderer.slide, false);
					int index = -1;
					for (int j = 0; j < shapes.size(); ++j) {
						if (ShowAnimationUtils
								.isAnimated(shapes.get(j).getShapeID())) {
							index = j;
							break;
						}
					}
					ShowAnimationUtils.setStartIndex(index);
					try {
						// Painter errors are printed and setup still completes.
						renderer.slidePainter.setSlide(renderer.slide);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Reached on both the normal path and the break. cached is reset so the renderer
				// redraws, and ready marks setup done for static slides too.
				renderer.cached = false;
				renderer.ready = true;
			}
		}

		// Registers this view for surface callbacks and builds a new thread bound to the holder
		// and renderer. Recording the index arms the early return above.
		SurfaceHolder surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		
		renderThread = new RenderThread(surfaceHolder, renderer);
		previousSlideIndex = slideIndex;
		
		slideShowStarted = true;
	}
	
	/**
	 * The render loop sees the cleared flag on its next pass and then waits on `lock`.
	 */
	public final void pause() {
		synchronized (lock) {
			if (!drawEnabled) {
				return;
			}
			drawEnabled = false;
		}
	}

	/**
	 * If drawing is already on, only a redraw is requested. If the thread exists but is not alive,
	 * drawing stays off. Otherwise drawing is enabled and notifyAll wakes the waiting loop.
	 */
	public final void resume() {
		synchronized (lock) {
			if (drawEnabled) {
				redrawRequested = true;
				return;
			}

			if (renderThread != null) {
				if (!renderThread.isAlive()) {
					return;
				}
			}

			drawEnabled = true;
			lock.notifyAll();
		}
	}

	/**
	 * Resuming is skipped when no render thread exists.
	 */
	public void setPause(boolean pause) {
		if (pause) {
			pause();
		} else {
			if (renderThread != null)
				resume();
		}
	}

	public final boolean isDualViewActive() {
		return (dualView != null) && activity.isDualViewOn();
	}

	public void setAnimationStatus(int status) {
		animationStatus = status;
	}

	/**
	 * Statuses 1, 2 and 3 count as running. Any other value, including the initial -1, does not.
	 */
	public final boolean isAnimationRunning() {
		switch (animationStatus) {
			case 1:
			case 2:
			case 3:
				return true;
			default:
				break;
		}
		return false;
	}

	public void setDualView(SurfaceView dualView) {
		this.dualView = dualView;
		this.dualView.getHolder().addCallback(this);
	}

	public void setDualViewWidth(int dualViewWidth) {
		this.dualViewWidth = dualViewWidth;
	}

	public void setDualViewHeight(int dualViewHeight) {
		this.dualViewHeight = dualViewHeight;
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		if ((dualView == null) || (dualView.getHolder() != surfaceHolder)) {
			if(savedRenderThread != null) {
				renderThread = savedRenderThread;
				savedRenderThread = null;
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		pause();

		if ((dualViewWidth != 0) && (dualViewHeight != 0)){
			scale = (float) dualViewHeight / (float) getHeight();
			offsetX = (dualViewWidth - getWidth() * scale) / 2.0f;
		}
		updateLayout();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		if ((dualView == null) || (dualView.getHolder() != surfaceHolder)) {
			savedRenderThread = renderThread;
			renderThread = null;
		}
		
	}

	/**
	 * Fits the zoomed slide inside the view and centres it. For example, slide 960x540, zoom 1 and
	 * view 1000x800 give scale 1000/960 ≈ 1.042 and height 562.5 ≤ 800, so the frame is 1000x562
	 * with offsetX 0 and offsetY 118.
	 */
	public final void updateLayout() {
		if (renderer != null) {
			int viewWidth = getWidth();
			int viewHeight = getHeight();
			if ((viewWidth != 0) && (viewHeight != 0)) {
				synchronized (renderer) {
					SlideRenderer r = renderer;
					int slideWidth = adapter.getSlideWidth();
					int slideHeight = adapter.getSlideHeight();
					float zoom = adapter.getZoom();
					r.cached = false;
					int scaledWidth = (int) (slideWidth / zoom);
					int scaledHeight = (int) (slideHeight / zoom);

					// Fit the slide into the view keeping its aspect ratio
					float frameScale;
					if (scaledWidth >= scaledHeight) {
						frameScale = (float) viewWidth / scaledWidth;
						if (scaledHeight * frameScale > viewHeight) {
							frameScale = (float) viewHeight / scaledHeight;
						}
					} else {
						frameScale = (float) viewHeight / scaledHeight;
						if (scaledWidth * frameScale > viewWidth) {
							frameScale = (float) viewWidth / scaledWidth;
						}
					}
					float frameWidth = scaledWidth * frameScale;
					float marginX = viewWidth - frameWidth;
					float frameHeight = scaledHeight * frameScale;
					float marginY = viewHeight - frameHeight;
					int marginTop = marginY > 0.0f ? (int) (marginY / 2.0f) : 0;
					r.offsetX = marginX > 0.0f ? (int) (marginX / 2.0f) : 0;
					r.offsetY = marginTop;
					r.frameWidth = (int) frameWidth;
					r.frameHeight = (int) frameHeight;
					r.frameRect.set(r.offsetX, r.offsetY, r.offsetX + r.frameWidth, r.offsetY + r.frameHeight);
					// Bitmaps are rebuilt only when the scale changes. The back buffer matches the
					// frame, and the slide bitmap uses the paper size converted from twips to
					// pixels in RGB_565.
					if (r.scale != frameScale) {
						r.scale = frameScale;
						r.scaleChanged = true;
						SlideRenderer.recycleBitmap(r.cachedBitmap);
						SlideRenderer.recycleBitmap(r.backBuffer);
						r.backBuffer = SlideRenderer.createBitmap(r.frameWidth, r.frameHeight);
						SlideRenderer.recycleBitmap(r.slideBitmap);
						Dimension paperSize = r.slide.getPaperSize();
						r.slideBitmap = ShowAnimationUtils.createBitmap(
								Math.round(ShowUtils.twipsToPixels((float) paperSize.getWidth() * 1.0f)),
								Math.round(ShowUtils.twipsToPixels((float) paperSize.getHeight() * 1.0f)),
								Bitmap.Config.RGB_565);
					}

					// Rescale the pen shapes to the new stage bounds
					Stage stage = activity.getAnimationManager().getStage();
					// Pen strokes of every page are rescaled from the previous stage size to the
					// new frame size. The first time, stageRect is null and nothing is rescaled.
					Rect rect = getClipRect();
					int left = rect.left;
					int top = rect.top;
					int right = rect.right;
					int bottom = rect.bottom;
					if (stage.stageRect != null) {
						int newWidth = right - left;
						int newHeight = bottom - top;
						int oldWidth = stage.stageRect.width();
						int oldHeight = stage.stageRect.height();
						for (int i = 0; i < stage.pageShapes.size(); i++) {
							int key = stage.pageShapes.keyAt(i);
							for (PenShape shape : stage.pageShapes.get(key)) {
								shape.rescale(new RectF(0.0f, 0.0f, oldWidth, oldHeight),
										new RectF(0.0f, 0.0f, newWidth, newHeight));
							}
						}
					}
					stage.stageRect = new Rect(left, top, right, bottom);
					// Re-enables drawing, which surfaceChanged paused, so the new layout is
					// painted.
					resume();
				}
			}
		}
	}

	/**
	 * Returns the bitmap of the current frame.
	 * 
	 * @return the frame Bitmap
	 */
	public final Bitmap getFrameBitmap() {
		if (renderer == null) {
			return null;
		}

		// Capturing under the renderer monitor keeps the capture from overlapping a frame the
		// render thread is drawing.
		synchronized (renderer) {
			return renderer.captureFrame();
		}
	}

	/**
	 * Create and return an empty bitmap as a back buffer. This bitmap has the
	 * same size as the frame bitmap. But please note that the created bitmap is
	 * empty. For obtaining its filled bitmap, call getFrameBitmap().
	 * 
	 * @see #getFrameBitmap()
	 * 
	 */
	public final Bitmap createFrameBitmap() {
		// Returns null without a renderer. The size comes from the last updateLayout.
		Bitmap bitmap = null;
		if (renderer != null) {
			bitmap = ShowAndroidMemoryManager.createBitmap(renderer.frameWidth, renderer.frameHeight, Bitmap.Config.ARGB_8888);
		}
		return bitmap;
	}

	/**
	 * Goes back one slide, or ends the transition that plays.
	 */
	public final void navigateBack() {
		SlideAnimator animator = activity.getAnimationManager();
		
		// A playing transition is finished first. Otherwise any running animation is paused, the
		// document moves backward and the animator steps to the previous slide.
		if(animator.isTransitionPlaying()) {
			animator.finishTransition();
		} else {
			
			if (isAnimationRunning()) {
				pause();
			}
			
			activity.getDocumentState().moveBackward();
			animator.previous();
		}
	}

	/**
	 * Navigate a slide animation from the current slide.
	 */
	public final void navigate(boolean isFromClick) {
		SlideAnimator animator = activity.getAnimationManager();
		if(animator.isTransitionPlaying()) {
			animator.finishTransition();
		} else {
			if(isAnimationRunning()) {
				// With isFromClick false, a running animation gets a native click and the slide
				// does not change. With true, the animation is paused and the show advances.
				if (!isFromClick) {
					SlideRenderer r = renderer;
					if(r.animated) {
						if(r.engine != null) {
							AnimationPlayer player = r.engine.player;
							if (player.handle != 0L)
								player.nativeApi.OnClick(player.handle, 0L);
						}
					}
					return;
				} else {
					pause();
				}
			}

			ShowDocContext docCon = activity.getDocumentState();
			// Comparing the index before and after refreshing shows whether the current slide
			// moved.
			int prevIndex = docCon.currentIndex;
			docCon.refreshCurrentIndex();
			int curIndex = docCon.currentIndex;
			
			// On the last slide, if refreshing did not change the index and no build is left, the
			// show exits instead of calling next().
			if(lastSlideIndex == curIndex && prevIndex == curIndex && !AnimationManager.hasNextBuild(this)) {
				SlideShowControls c = activity.getSlideShowControls();
				c.clickExitSilently();
				return ;
			}
			
			animator.next();
		}
	}
	
	public final void showLastSlideMessage() {
		ShowDocContext docCon = activity.getDocumentState();
		int curIndex = docCon.currentIndex;
		
		if(lastSlideIndex == curIndex) {
			// The toast is posted 100 ms later through the activity's handler, and only on the
			// last slide.
			activity.getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					String msg = activity.getResources().getString(R.string.show_msg_last_slideshow);
					activity.showToast(msg, false);
				}
			}, 100);
		}
	}
	
	public final void handleClick() {
		// Passing false means a running animation receives the native click rather than being
		// skipped.
		navigate(false);
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector decides. Without one, every event is consumed.
		if(gestureDetector != null) {
			return gestureDetector.onTouchEvent(event);
		}

		return true;
	}

	/**
	 * Turns taps and flings into navigation. onDown returns true so the detector keeps receiving
	 * the rest of each gesture.
	 */
	final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (activity.getShowState().isSlideShowMode()) {
				Stage stage = activity.getAnimationManager().getStage();
				// Any mode other than navigate consumes the tap, so it does not change slides.
				if (stage != null && stage.getEditMode() != DrawManager.MODE_NAVIGATE) {
					return true;
				}
					
				try {
					SlideShowControls c = activity.getSlideShowControls();
					if (c.getVisibility() == View.GONE) {
						// On a dual view, the left half of the screen goes back and the right half
						// goes forward. On a single view, a tap advances only when the stage
						// toolbar exists and is hidden.
						if (isDualViewActive()) {
							if (e.getX() <= getWidth() / 2.0f) {
								navigateBack();
							} else {
								navigate(true);
							}
						} else {
							View v = activity.getAnimationManager().getStage().getToolbarView();
							
							if(v != null) {
								if(v.getVisibility() == View.GONE) {
									navigate(false);
								}
							}
						}
					} else {
						// A tap while the controls are shown only hides them and shows the menu
						// button.
						c.setVisibility(View.GONE);
						activity.setMenuButtonVisibility(View.VISIBLE);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			Stage stage = activity.getAnimationManager().getStage();

			if (stage != null) {
				if (stage.getEditMode() != DrawManager.MODE_NAVIGATE) {
					return true;
				}
			}
				
			Resources resources = activity.getResources();
			int orientation = resources.getConfiguration().orientation;
			float x = Math.abs(velocityX);
			float y = Math.abs(velocityY);
			// Only flings faster horizontally than vertically navigate. Others are consumed with
			// no action.
			if (x > y) { //check fling direction
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					float xSub = velocityX;
					
					// reverseFling flips the sign. For example, velocityX -1200 normally goes
					// forward, but with reverseFling it becomes 1200 and goes back.
					if (activity.reverseFling) {
						xSub = - xSub;
					}
					
					if (xSub < 0) {
						navigate(true);
					} else {
						navigateBack();
					}
				} else {
					// In portrait, use the dominant axis to decide the fling direction
					if (x/y < 1.0f) {
						float ySub = velocityY;
						
						if (activity.reverseFling) {
							ySub = -ySub;
						}
						
						if (ySub < 0) {
							navigate(true);	
						} else {
							navigateBack();
						}
					} else {
						float xSub = velocityX;
						
						if (activity.reverseFling) {
							xSub = -xSub;
						}
						
						if (xSub < 0) {
							navigate(true);	
						} else {
							navigateBack();
						}
					}
				}
			}
			
			return true; 
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
	    }
	}


	public final SlideAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(SlideAdapter adapter) {
		this.adapter = adapter;
	}

	public final void setBackgroundBitmap(Bitmap bitmap) {
		// Does nothing until a renderer exists.
		if (renderer != null) {
			renderer.setBackground(bitmap);
		}
	}
	
	private Rect getClipRect(){
		if(renderer != null){
			// Returns the renderer's own frameRect object. It stays null if no renderer ever
			// existed.
			clipRect = renderer.frameRect;
		}
		
		return clipRect;
	}

	/**
	 * Draws frames for one renderer and holder. It shares drawEnabled, redrawRequested and `lock`
	 * with the outer view.
	 */
	public final class RenderThread extends Thread {

		private SlideRenderer renderer = null;
		private SurfaceHolder holder = null;
		private boolean running = false;

		public RenderThread(SurfaceHolder holder, SlideRenderer renderer) {
			super();
			this.holder = holder;
			this.renderer = renderer;
		}

		public final void setRunning(boolean r) {
			synchronized (renderer) {
				running = r;
			}
		}
		
		@Override
		public final void run() {
			// Whether to advance the native player is fixed at thread start. Choosing the draw
			// call reads the current flag on each frame.
			boolean isAnimRenderer = renderer.animated;
			while (running) {
				if (drawEnabled) {
					try { 

						// The finally block posts the canvas even when drawing throws, so the
						// surface is not left locked.
						synchronized (holder) {
							Canvas canvas = holder.lockCanvas();

							try {
							synchronized (renderer) {
								// Clears to black, draws the frame and records the returned status
								// for isAnimationRunning.
								canvas.drawRGB(0, 0, 0);
								
								int animStatus = renderer.animated ? renderer
										.drawAnimationFrame(canvas) : renderer.drawStaticFrame(canvas);
								
								setAnimationStatus(animStatus);

								Rect clipRect = getClipRect();
								
								// Pen drawing is clipped to the slide frame and translated to the
								// stage origin, so stroke coordinates are relative to the stage.
								// save and restore undo the matrix.
								canvas.clipRect(clipRect);
								//render pen shape
								Stage stage = activity.getAnimationManager().getStage();
								canvas.save();
								
								Matrix mat = new Matrix();
								mat.setTranslate(stage.stageRect.left, stage.stageRect.top);
								canvas.setMatrix(mat);
								
								if (stage.penShapes != null) {
									synchronized (stage.penShapes) {
										for (PenShape shape : stage.penShapes) {
											shape.draw(canvas);
										}
									}
								}

								// Pointer circle shown in edit mode 6
								if (stage.getEditMode() == DrawManager.MODE_LASER && stage.cursorX != -1.0f && stage.cursorY != -1.0f) {
									canvas.drawCircle(stage.cursorX, stage.cursorY, stage.cursorRadius, stage.cursorPaint);
								}

								if (!stage.currentStroke.points.isEmpty()) {
									stage.currentStroke.draw(canvas);
								}
								
								canvas.restore();
							}
							} finally {
							holder.unlockCanvasAndPost(canvas);
							}
						}

						// Keeps drawing every 5 ms while animating or in touch mode. Otherwise it
						// uses up a pending redraw or switches drawing off.
						if (isAnimationRunning() || touchEnabled) {
							sleep(5);
						} else {
							synchronized (lock) {
								if (redrawRequested) {
									redrawRequested = false;
								} else {
									drawEnabled = false;
								}
							}
						}

						// Advances the native player by wall-clock seconds, but only for animated
						// renderers that are still drawing.
						if (isAnimRenderer && drawEnabled) {
							synchronized (renderer) {
								SlideRenderer r = renderer;
								double time = System.currentTimeMillis() / 1000.0;
								if (r.engine != null) {
									AnimationPlayer player = r.engine.player;
									if (player.handle != 0L)
										player.nativeApi.Update(player.handle, time);
								}
							}
						}
					} catch (Throwable th) {
						th.printStackTrace();
						running = false;
					}
				} else {
					// Blocks until resume sets drawEnabled and calls notifyAll, then the loop
					// checks running again.
					synchronized (lock) {
						try {
							if (!drawEnabled) {
								lock.wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

	}

}
