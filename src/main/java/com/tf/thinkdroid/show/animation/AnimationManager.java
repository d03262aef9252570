/*
 * Drives the slide show on the activity's slide show view. start attaches the hyperlink
 * animations, plays the current slide and, when the document has transitions, sets up a GL view
 * and a 3-D engine once. next plays the slide's next build, or moves the document to the next
 * visible slide, plays it and runs a transition from the frame captured before the move; previous
 * replays the slide the document has already moved back to. A transition ends through
 * finishTransition, reached from a delayed runnable, the engine's failure or stop. The stage
 * holding pen and laser state lives as long as this manager.
 */
package com.tf.thinkdroid.show.animation;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.lordedor.pansy3d.EngineHolder;
import com.lordedor.pansy3d.engine.SceneRenderer;
import com.lordedor.pansy3d.engine.resourcemanager.TextureInfo;
import com.lordedor.pansy3d.transitions.models.ModelTransitionScene;
import com.lordedor.sidetransition.SideTransitionListener;

import com.lordedor.show.animation.ShowAnimationUtils;
import com.lordedor.show.animation.SlideShowView;
import com.tf.show.doc.SlideTransition;
import com.tf.thinkdroid.show.R;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.ShowDocContext;
import com.tf.thinkdroid.show.notepad.DrawManager;
import com.tf.thinkdroid.show.notepad.Stage;
import com.tf.thinkdroid.show.widget.adapter.SlideAdapter;

/**
 * Plays the slide show on the viewer's slide show view: it starts at the slide in view, goes
 * to the next and previous visible slides, and stops; the pen and pointer drawn over the slides
 * are on its stage.
 */
public final class AnimationManager implements SlideAnimator, SideTransitionListener {

	private final ShowActivity activity;
	/**
	 * Made once with the manager, so the pen colour and draw mode carry over from one show to the
	 * next.
	 */
	private final Stage stage = new Stage();
	/** The position of the slide played. */
	public int currentSlideIndex;
	/** Whether a slide of the document has a transition. */
	public boolean hasTransitions;
	/**
	 * Set by start and cleared by stop; resume only resumes the view while it is set.
	 */
	private boolean playing;
	/** What runs over the slides played beside their pictures: their hyperlinks. */
	private final SlideShowAnimation[] animations;
	/**
	 * Lets stop detach the animations only once, though stop may run again, for example through
	 * release.
	 */
	private boolean attached;
	/** The 3-D transitions' engine and its view over the slide show, made when the show starts. */
	public final EngineHolder transitions = new EngineHolder();
	public GLSurfaceView transitionView;
	/**
	 * Volatile because onEngineReady reads it on the engine's thread while the UI thread sets and
	 * clears it.
	 */
	private volatile boolean transitionPlaying;
	/**
	 * -1 until playTransition picks an effect.
	 */
	private int transitionEffect = -1;
	/**
	 * In seconds, the transition's millisecond length divided by 1000.
	 */
	private float transitionDuration;
	/**
	 * Texture slots for the outgoing and incoming frames, queued with their bitmaps and then given
	 * to the scene as its input and output.
	 */
	private final TextureInfo fromSlide = new TextureInfo(-1, 0, 0, 0);
	private final TextureInfo toSlide = new TextureInfo(-1, 0, 0, 0);
	/**
	 * Posted as a fallback end after each transition's length, and removed again by
	 * finishTransition.
	 */
	private final Runnable endTransition = new Runnable() {
		@Override
		public void run() {
			finishTransition();
		}
	};

	public AnimationManager(ShowActivity activity) {
		this.activity = activity;
		// The hyperlink controller is the only animation, fixed for the manager's life.
		this.animations = new SlideShowAnimation[] { new HyperlinkAnimationController(activity) };
	}

	public SlideShowView getSlideShowView() {
		// Looked up on every call rather than kept, so a caller may get null when the layout has
		// no such view.
		return (SlideShowView) activity.findViewById(R.id.show_drawable_native_slide_view);
	}

	/** @return the screen that controls the show (its notepad, its controls) */
	public ShowActivity getController() {
		return activity;
	}

	public Stage getStage() {
		return stage;
	}

	public DrawManager getDrawManager() {
		return stage.drawManager;
	}

	/** Plays the slide in view. */
	public void start() {
		SlideShowView view = getSlideShowView();
		// With no view nothing starts and playing stays false.
		if (view == null) {
			return;
		}
		SlideShowFlags.setRunning(true);
		playing = true;
		if (activity.getLaserToolbarControls() != null) {
			stage.setToolbarView(activity.getLaserToolbarControls().controlsView);
		}
		// The adapter is set only the first time; later starts reuse it.
		if (view.getAdapter() == null) {
			view.setAdapter(new SlideAdapter(activity));
		}
		for (SlideShowAnimation animation : animations) {
			// The animations attach at the document's current index, the same index play uses
			// next.
			animation.attach(activity.getDocumentState().currentIndex);
		}
		attached = true;
		play(activity.getDocumentState().currentIndex);
		activity.dismissPrintDialog();
		// The engine is made at most once; if initialize fails it stays null and the next start
		// tries again.
		if (hasTransitions && transitions.engine == null) {
			transitionView = new GLSurfaceView(activity);
			SceneRenderer engine = new SceneRenderer();
			// without OpenGL ES 2.0 the slides change without their 3-D transitions
			if (engine.initialize(activity, transitionView, this, null)) {
				transitions.engine = engine;
				// Hidden until a transition plays; it goes in at child index 1 of the slide show
				// view's parent, filling it.
				transitionView.setVisibility(View.GONE);
				((ViewGroup) view.getParent()).addView(transitionView, 1, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
	}

	/**
	 * @return the 3-D transition's effect that the slide's transition names, -1 for none: a
	 *         prism turns the slides as a cube, a flip turns the slide over, vortex, ripple, shred
	 *         and honeycomb run their shaders, a page curl turns a page
	 */
	static int effectOf(SlideTransition transition) {
		// A null transition or an unknown type gives -1; both page-curl types share one effect.
		String type = transition == null ? null : transition.type;
		if ("prism".equals(type)) {
			return 10;
		} else if ("flip".equals(type)) {
			return 16;
		} else if ("vortex".equals(type)) {
			return 1;
		} else if ("ripple".equals(type)) {
			return 101;
		} else if ("shred".equals(type)) {
			return 36;
		} else if ("honeycomb".equals(type)) {
			return 40;
		} else if ("pageCurlSingle".equals(type) || "pageCurlDouble".equals(type)) {
			return 21;
		}
		return -1;
	}

	/**
	 * Plays the 3-D transition from the frame shown before to the slide played now, when the
	 * slide's transition names one: the two frames go to the engine as textures, and its view
	 * shows over the slide show for the transition's length.
	 */
	private void playTransition(Bitmap from, SlideShowView view) {
		SlideTransition transition = activity.getDocumentState().getCurrentSlide().resolveTransition();
		int effect = effectOf(transition);
		Bitmap to = view.getFrameBitmap();
		// The frame after play must exist too; with no effect, no engine or a missing frame the
		// slide just changes without a transition.
		if (effect < 0 || transitions.engine == null || from == null || to == null) {
			return;
		}
		transitions.engine.resources.shaderCache.enqueue(from, fromSlide, true);
		transitions.engine.resources.shaderCache.enqueue(to, toSlide, true);
		transitionEffect = effect;
		// Example: a 700 ms transition gives 0.7 s for the engine, and the fallback end fires at
		// 800 ms.
		transitionDuration = transition.duration / 1000f;
		transitionPlaying = true;
		// the view's surface, once made, builds the engine's scene, which then starts the transition
		transitionView.setVisibility(View.VISIBLE);
		activity.getHandler().postDelayed(endTransition, transition.duration + 100);
	}

	/** The engine's scene is made (on its GL thread): the waiting transition starts. */
	@Override
	public void onEngineReady() {
		ModelTransitionScene scene = transitions.engine.getCurrentTransition();
		// A scene that becomes ready when no transition is waiting starts nothing.
		if (transitionPlaying && scene != null) {
			scene.inputResource = fromSlide;
			scene.outputResource = toSlide;
			scene.startTransition(transitionEffect, 0, false, transitionDuration, null);
		}
	}

	@Override
	public void onEngineFailed() {
		// Posted so finishTransition runs on the activity's handler thread, not the engine's.
		activity.getHandler().post(endTransition);
	}

	private void play(int position) {
		SlideShowView view = getSlideShowView();
		// The index and the stage's page are set before the view starts, so both already name the
		// new slide.
		currentSlideIndex = position;
		stage.showPage(position);
		view.startSlideShow();
		// Starts the render thread only if it is not yet running; start on a live thread would
		// throw.
		if (view.renderThread != null && !view.renderThread.isAlive()) {
			view.renderThread.setRunning(true);
			view.renderThread.start();
		}
		view.updateLayout();
		for (SlideShowAnimation animation : animations) {
			// Each animation is hidden, moved to the new slide, then shown, so the old slide's
			// hyperlinks do not stay.
			animation.hide();
			animation.setSlideIndex(position);
			animation.show();
		}
		activity.updateSlideNote();
		activity.updateNavigationButtons();
	}

	/** The length of a build's effect, in milliseconds. */
	static final long BUILD_DURATION = 500;

	/** Plays the next build of the slide, or when it has none left the next slide. */
	@Override
	public void next() {
		SlideShowView view = getSlideShowView();
		// Builds come first; the slide only changes when it has none left.
		if (hasNextBuild(view)) {
			view.renderer.nextBuild(BUILD_DURATION);
			view.resume();
			return;
		}
		ShowDocContext state = activity.getDocumentState();
		// Looks from currentIndex + 1; a result not below the slide count means nothing is left,
		// so with 10 slides a result of 10 shows the last-slide message.
		int next = state.findVisibleSlide(state.currentIndex + 1, true);
		if (next >= state.getSession().accessor.getSlideCount()) {
			getSlideShowView().showLastSlideMessage();
			return;
		}
		// Captured before moveToSlide and play, so it still shows the old slide for the transition
		// to start from.
		Bitmap from = view.getFrameBitmap();
		state.moveToSlide(next, true, true, false, false);
		play(next);
		playTransition(from, view);
	}

	/** @return whether the slide played has a build yet to play */
	public static boolean hasNextBuild(SlideShowView view) {
		// Only an animated renderer can have builds; the null checks let it be called with no
		// view.
		return view != null && view.renderer != null && view.renderer.animated && ShowAnimationUtils.hasNextBuild();
	}

	/** Plays the slide in view again after the document moved back. */
	@Override
	public void previous() {
		// It does not move the document itself; it replays only when the document's index differs
		// from the one played, so a repeated call with no move does nothing.
		int position = activity.getDocumentState().currentIndex;
		if (position != currentSlideIndex) {
			play(position);
		}
	}

	@Override
	public boolean isTransitionPlaying() {
		return transitionPlaying;
	}

	/** Ends the transition that plays: the slide show shows the slide. */
	@Override
	public void finishTransition() {
		// The pending fallback end is removed first, so it cannot fire later into the next
		// transition.
		activity.getHandler().removeCallbacks(endTransition);
		transitionPlaying = false;
		ModelTransitionScene scene = transitions.engine == null ? null : transitions.engine.getCurrentTransition();
		// The model's animation is stopped only while it still runs.
		if (scene != null && scene.currentModel != null && scene.currentModel.isAnimating()) {
			scene.currentModel.stopAnimation();
		}
		// The view is null when no engine was ever set up.
		if (transitionView != null) {
			transitionView.setVisibility(View.GONE);
		}
	}

	@Override
	public MediaPlayer getPlayer() {
		// This manager plays no media, so there is never a player.
		return null;
	}

	public void pause() {
		SlideShowView view = getSlideShowView();
		if (view != null) {
			view.pause();
		}
	}

	public void resume() {
		SlideShowView view = getSlideShowView();
		// Only while playing, so a resume after stop leaves the view alone.
		if (view != null && playing) {
			view.resume();
			for (SlideShowAnimation animation : animations) {
				animation.onResume();
			}
		}
	}

	public void onOrientationChanged(int orientation) {
		SlideShowView view = getSlideShowView();
		if (view != null) {
			// The view lays itself out again for the new screen.
			view.updateLayout();
		}
	}

	/** Ends the show. */
	public void stop() {
		playing = false;
		// Detaches only what start attached; a stop with no start skips this.
		if (attached) {
			for (SlideShowAnimation animation : animations) {
				animation.hide();
				animation.onEnd();
			}
			attached = false;
		}
		// Any transition ends before the view is reset.
		finishTransition();
		SlideShowView view = getSlideShowView();
		if (view != null) {
			if (view.renderThread != null) {
				// The render thread is marked not running before the view is resumed.
				view.renderThread.setRunning(false);
				view.resume();
			}
			// These two fields go back to their values from before any show.
			view.previousSlideIndex = -1;
			view.slideShowStarted = false;
		}
		SlideShowFlags.setRunning(false);
	}

	public void release() {
		// Releasing is the same as stopping.
		stop();
	}
}
