/*
 * Routes view input for the slide area. Touches go through a GestureHandler into the inner
 * SlideInput, while keys and generic motion go to SlideInput directly, and the public gesture
 * methods forward there too. SlideInput turns flings, arrow and page keys and the mouse wheel into
 * move, which steps to another visible slide through the document state; it turns pinch and double
 * tap into zoom changes on the page manager. move and moveTo share the rule that a target must lie
 * inside the slide count and differ from the current index.
 */
package com.tf.thinkdroid.show;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.tf.thinkdroid.common.view.GestureHandler;

/**
 * The touches and keys of the slides on screen: a fling or the arrow and page keys go to the
 * next or previous visible slide, a pinch zooms, a double tap goes back to the fitted zoom.
 */
public class DrawController implements View.OnTouchListener, View.OnKeyListener, View.OnGenericMotionListener {

	protected final ShowActivity activity;
	private final SlideInput inputHandler;
	private final GestureHandler gestures;

	/** The input handler of the slides: it pages and zooms. */
	final class SlideInput extends ShowInputHandler {
		private float scaleStart;

		SlideInput(boolean readOnly) {
			super(DrawController.this.activity, readOnly);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The time is recorded before the checks, so even a fling that is turned down counts
			// as recent input.
			lastEventTime = System.currentTimeMillis();
			// A fling pages only when the page can't scroll and the motion is mostly horizontal.
			// E.g. with no scrolling, vx -2000 and vy 300 moves forward one slide, while vx 500
			// and vy 900 does nothing.
			if (activity.getPageManager().canScroll() || Math.abs(velocityX) < Math.abs(velocityY)) {
				return false;
			}
			// A negative velocityX (the finger moving left) goes forward.
			return move(velocityX < 0 ? 1 : -1);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			ShowZoomController zoom = activity.getPageManager();
			if (zoom.isZoomed()) {
				zoom.zoomState.resetZoom();
			} else {
				// When not zoomed, a double tap doubles the current zoom.
				zoom.setZoom(zoom.getZoom() * 2);
			}
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// scaleStart holds the zoom that the next scale factor multiplies.
			scaleStart = activity.getPageManager().getZoom();
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			lastEventTime = System.currentTimeMillis();
			// getScaleFactor is relative to the previous scale event, so each step multiplies what
			// setZoom returned and not the requested value. E.g. zoom 1.0 with factors 1.1 and
			// then 1.1 asks for 1.1 and then 1.21.
			scaleStart = activity.getPageManager().setZoom(scaleStart * detector.getScaleFactor());
			return true;
		}

		@Override
		public boolean onDirectionalInput(int keyCode) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_PAGE_DOWN:
				return move(1);
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_PAGE_UP:
				return move(-1);
			case KeyEvent.KEYCODE_MOVE_HOME:
				// Home looks for a visible slide from index 0 with the flag true; End starts from
				// a very large index with the flag false.
				return moveTo(activity.getDocumentState().findVisibleSlide(0, true));
			case KeyEvent.KEYCODE_MOVE_END:
				return moveTo(activity.getDocumentState().findVisibleSlide(Integer.MAX_VALUE / 2, false));
			default:
				return false;
			}
		}

		@Override
		public boolean onGenericMotion(View v, MotionEvent event) {
			if (event.getActionMasked() == MotionEvent.ACTION_SCROLL && event.isFromSource(android.view.InputDevice.SOURCE_CLASS_POINTER)) {
				float wheel = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
				// A negative AXIS_VSCROLL goes forward; a zero value, or a move that fails, leaves
				// the event unconsumed.
				return wheel != 0 && move(wheel < 0 ? 1 : -1);
			}
			return false;
		}
	}

	public DrawController(ShowActivity activity, boolean readOnly, boolean editable, boolean playable) {
		this.activity = activity;
		this.inputHandler = new SlideInput(readOnly);
		this.gestures = new GestureHandler(activity, inputHandler);
	}

	public ShowInputHandler getInputHandler() {
		return inputHandler;
	}

	/** Shows the visible slide some steps after (or before) the one in view. */
	boolean move(int steps) {
		ShowDocContext state = activity.getDocumentState();
		// Without a document state or a slide accessor, no move is possible.
		if (state == null || state.getSession().accessor == null) {
			return false;
		}
		int count = state.getSession().accessor.getSlideCount();
		// findVisibleSlide starts from the current index plus steps, with steps > 0 as its flag;
		// the result is range-checked here and again in moveTo.
		int target = state.findVisibleSlide(state.currentIndex + steps, steps > 0);
		return target >= 0 && target < count && moveTo(target);
	}

	private boolean moveTo(int position) {
		ShowDocContext state = activity.getDocumentState();
		if (position < 0 || state.getSession().accessor == null
			|| position >= state.getSession().accessor.getSlideCount() || position == state.currentIndex) {
			return false;
		}
		state.moveToSlide(position, true, true, false, false);
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestures.handleTouchEvent(event);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only key-down events act, so each press, auto-repeats included, moves once and the up
		// event is left to other listeners.
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return false;
		}
		return inputHandler.onDirectionalInput(keyCode);
	}

	@Override
	public boolean onGenericMotion(View v, MotionEvent event) {
		return inputHandler.onGenericMotion(v, event);
	}

	public boolean onDoubleTap(MotionEvent e) {
		return inputHandler.onDoubleTap(e);
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return inputHandler.onFling(e1, e2, velocityX, velocityY);
	}

	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return inputHandler.onScaleBegin(detector);
	}

	public boolean onScale(ScaleGestureDetector detector) {
		return inputHandler.onScale(detector);
	}

	public void onScaleEnd(ScaleGestureDetector detector) {
		inputHandler.onScaleEnd(detector);
	}
}
