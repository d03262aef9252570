/*
 * Keeps a screen's full-screen mode and whether its bars are shown, and drives the window flag and
 * the action bar from them. Every change ends in applyBars, the only writer of showing. Auto-hide
 * is a single Runnable on the main looper that addAutoHide reposts and removeAutoHide cancels. The
 * locked, search and action-mode flags only block hiding; setting them never shows or hides
 * anything by itself.
 */
package com.tf.thinkdroid.common.app;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

/**
 * A viewer's full screen mode: the status bar and the action bar are hidden. In full screen a tap
 * brings the bars back for a while ({@link #show()}); with auto-hide on they go again after
 * {@link #AUTO_HIDE_DELAY} ms unless the controller is locked, searching or in an action mode.
 */
public class FullScreenController {
	static final long AUTO_HIDE_DELAY = 3000;

	private final Activity activity;
	/**
	 * Main looper, so the hide runs on the UI thread whatever thread posts it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** Full screen is switched off for this screen (hover helpers leave auto-hide alone then). */
	public boolean disabled;
	private boolean fullScreen;
	private boolean showing = true;
	private boolean autoHide = true;
	private boolean locked;
	private boolean searchMode;
	private boolean actionModeActive;
	private boolean actionModeShowing;

	private final Runnable autoHider = new Runnable() {
		@Override
		public void run() {
			// Checked again when it fires, because a lock, a search or an action mode may have
			// started during the 3000 ms wait.
			if (shouldAutoHide()) {
				hide(true);
			}
		}
	};

	public FullScreenController(Activity activity) {
		this.activity = activity;
	}

	public static boolean isFullScreen(Activity activity) {
		Window window = activity.getWindow();
		return window != null && (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	/** Whether the activity's full screen controller has full screen mode on. */
	public static boolean isFullScreenEnabled(Activity activity) {
		// When the screen has a controller, the controller's own mode wins over the window flag.
		if (activity instanceof ActionFrameWorkActivity && ((ActionFrameWorkActivity) activity).fullScreener != null) {
			return ((ActionFrameWorkActivity) activity).fullScreener.isFullScreen();
		}
		return isFullScreen(activity);
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
		if (fullScreen) {
			// Entering full screen hides the bars at once and schedules nothing. Leaving cancels
			// any pending hide, clears the flag and shows the bars.
			hide(false);
		} else {
			removeAutoHide();
			applyBars(true);
		}
	}

	public void setFullScreenMode(boolean fullScreen) {
		setFullScreen(fullScreen);
	}

	public void toggle() {
		setFullScreen(!fullScreen);
	}

	public void exit() {
		setFullScreen(false);
	}

	/** Shows the bars; in full screen they hide again later when auto-hide is on. */
	public void show() {
		applyBars(true);
		addAutoHide();
	}

	public void hide(boolean animate) {
		// Outside full screen, or while locked, the bars stay as they are.
		if (!fullScreen || locked) {
			return;
		}
		applyBars(false);
	}

	public boolean isShowing() {
		return showing;
	}

	public void setAutoHide(boolean autoHide) {
		this.autoHide = autoHide;
		if (!autoHide) {
			removeAutoHide();
		}
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setSearchMode(boolean searchMode) {
		this.searchMode = searchMode;
	}

	public void setActionModeActive(boolean active) {
		this.actionModeActive = active;
	}

	public void setActionModeShowing(boolean showing) {
		this.actionModeShowing = showing;
	}

	/** The user did something: in full screen the bars' auto-hide starts over. */
	public void setUserActive(boolean active) {
		// Restarts the countdown only while the bars are shown; false does nothing. For example,
		// with the bars shown at 0 ms and activity at 2000 ms, they hide at 5000 ms instead of
		// 3000 ms.
		if (active && showing) {
			addAutoHide();
		}
	}

	public void addAutoHide() {
		// Removing first means repeated calls restart one countdown instead of stacking hides.
		handler.removeCallbacks(autoHider);
		if (shouldAutoHide()) {
			handler.postDelayed(autoHider, AUTO_HIDE_DELAY);
		}
	}

	public void removeAutoHide() {
		handler.removeCallbacks(autoHider);
	}

	/** Applies the mode again, e.g. after a configuration change. */
	public void reapply() {
		// Outside full screen the bars are shown; in full screen they keep their current state.
		applyBars(!fullScreen || showing);
	}

	public void refresh() {
		reapply();
	}

	public void updateLayout() {
		reapply();
	}

	/** A tap in full screen shows or hides the bars; returns whether it was taken. */
	public boolean handleTouch(MotionEvent e) {
		// Only ACTION_UP counts, so one tap toggles once rather than on both down and up.
		if (!fullScreen || e == null || e.getAction() != MotionEvent.ACTION_UP) {
			return false;
		}
		if (showing) {
			hide(true);
		} else {
			show();
		}
		return true;
	}

	/** Scrolling in full screen with the bars shown hides them. */
	public boolean isScrollGesture(MotionEvent e) {
		return fullScreen && showing && !locked;
	}

	public boolean shouldHide(MotionEvent e) {
		// Unlike auto-hide, an active action mode on its own doesn't block this.
		return isScrollGesture(e) && !searchMode && !actionModeShowing;
	}

	private boolean shouldAutoHide() {
		return fullScreen && autoHide && !locked && !searchMode && !actionModeActive && !actionModeShowing;
	}

	private void applyBars(boolean show) {
		showing = show;
		Window window = activity.getWindow();
		if (window != null) {
			// The flag follows the mode, not show, so in full screen only the action bar comes and
			// goes with show.
			if (fullScreen) {
				window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
		ActionBar bar = activity.getActionBar();
		if (bar != null) {
			if (show) {
				bar.show();
			} else {
				bar.hide();
			}
		}
	}
}
