package com.tf.thinkdroid.show.animation;

import android.media.MediaPlayer;

import com.lordedor.show.animation.ShowAnimationUtils;
import com.lordedor.show.animation.SlideShowView;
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
public final class AnimationManager implements SlideAnimator {

	private final ShowActivity activity;
	private final Stage stage = new Stage();
	/** The position of the slide played. */
	public int currentSlideIndex;
	/** Whether a slide of the document has a transition. */
	public boolean hasTransitions;
	private boolean playing;
	/** What runs over the slides played beside their pictures: their hyperlinks. */
	private final SlideShowAnimation[] animations;
	private boolean attached;

	public AnimationManager(ShowActivity activity) {
		this.activity = activity;
		this.animations = new SlideShowAnimation[] { new HyperlinkAnimationController(activity) };
	}

	public SlideShowView getSlideShowView() {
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
		if (view == null) {
			return;
		}
		SlideShowFlags.setRunning(true);
		playing = true;
		if (activity.getLaserToolbarControls() != null) {
			stage.setToolbarView(activity.getLaserToolbarControls().controlsView);
		}
		if (view.getAdapter() == null) {
			view.setAdapter(new SlideAdapter(activity));
		}
		for (SlideShowAnimation animation : animations) {
			animation.attach(activity.getDocumentState().currentIndex);
		}
		attached = true;
		play(activity.getDocumentState().currentIndex);
		activity.dismissPrintDialog();
	}

	private void play(int position) {
		SlideShowView view = getSlideShowView();
		currentSlideIndex = position;
		stage.showPage(position);
		view.startSlideShow();
		if (view.renderThread != null && !view.renderThread.isAlive()) {
			view.renderThread.setRunning(true);
			view.renderThread.start();
		}
		view.updateLayout();
		for (SlideShowAnimation animation : animations) {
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
		if (hasNextBuild(view)) {
			view.renderer.nextBuild(BUILD_DURATION);
			view.resume();
			return;
		}
		ShowDocContext state = activity.getDocumentState();
		int next = state.findVisibleSlide(state.currentIndex + 1, true);
		if (next >= state.getSession().accessor.getSlideCount()) {
			getSlideShowView().showLastSlideMessage();
			return;
		}
		state.moveToSlide(next, true, true, false, false);
		play(next);
	}

	/** @return whether the slide played has a build yet to play */
	public static boolean hasNextBuild(SlideShowView view) {
		return view != null && view.renderer != null && view.renderer.animated && ShowAnimationUtils.hasNextBuild();
	}

	/** Plays the slide in view again after the document moved back. */
	@Override
	public void previous() {
		int position = activity.getDocumentState().currentIndex;
		if (position != currentSlideIndex) {
			play(position);
		}
	}

	@Override
	public boolean isTransitionPlaying() {
		return false;
	}

	@Override
	public void finishTransition() {
	}

	@Override
	public MediaPlayer getPlayer() {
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
			view.updateLayout();
		}
	}

	/** Ends the show. */
	public void stop() {
		playing = false;
		if (attached) {
			for (SlideShowAnimation animation : animations) {
				animation.hide();
				animation.onEnd();
			}
			attached = false;
		}
		SlideShowView view = getSlideShowView();
		if (view != null) {
			if (view.renderThread != null) {
				view.renderThread.setRunning(false);
				view.resume();
			}
			view.previousSlideIndex = -1;
			view.slideShowStarted = false;
		}
		SlideShowFlags.setRunning(false);
	}

	public void release() {
		stop();
	}
}
