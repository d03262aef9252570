/*
 * Flips pages on horizontal swipes, wrapping from the last child to the first and back, with a 300
 * ms slide-and-fade, and notifies every registered FlipListener after each flip. onTouchEvent
 * records the down position. Once a move passes 40 dp horizontally, it picks the next or previous
 * page and sets swiping. From then on, dispatchTouchEvent and onTouchEvent consume the rest of
 * that gesture until the next down, so the release never reaches children. The four animation sets
 * are built once in the constructors and installed right before each swipe-triggered flip.
 */
package com.tf.thinkdroid.spopup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import com.tf.thinkdroid.common.spopup.FlipListener;
import com.tf.thinkdroid.common.util.DisplayUtils;
import com.tf.thinkdroid.spopup.SpopupUtils;

import java.util.ArrayList;

/**
 * Subclass of {@link ViewFlipper} that provides animation for transition.
 */
public class AnimatedFlipper extends ViewFlipper {

  /**
   * The listeners that will be broadcast when the flipper shows the next or previous view.
   */
  ArrayList<FlipListener> listeners;
  
	/**
	 * Down and latest move coordinates of the current gesture, in this view's coordinates.
	 */
	protected float touchDownX = 0;
	protected float touchMoveX = 0;
	protected float touchDownY = 0;
	protected float touchMoveY = 0;
	/**
	 * True once the current gesture has been treated as a swipe; reset on every ACTION_DOWN.
	 */
	private boolean swiping = false;

	private AnimationSet nextInAnimation;
	private AnimationSet nextOutAnimation;
	private AnimationSet prevInAnimation;
	private AnimationSet prevOutAnimation;

	/**
	 * Broadcasts {@link FlipListener#onNext()} to the listeners, after super's
	 * processing. Animations get applied if setInAnimation/setOutAnimation has
	 * been executed.
	 */
	@Override
	public void showNext() {
		// When the last child is current, the flipper wraps to
		// index 0 instead of calling super.
		View lastChild = getChildAt(getChildCount() - 1);
		View currentChild = getCurrentView();
		// With no children both lookups are null, and nothing is shown or broadcast.
		if (lastChild == null || currentChild == null) {
			return;
		}
		if (lastChild.equals(currentChild)) {
			// Example: with three children and index 2 current, the flipper jumps to index 0 using
			// whatever in and out animations are currently set.
			setDisplayedChild(0);
		} else {
			super.showNext();
		}
    
    // Listeners are told only after the page has changed; a null list means nobody is notified.
    if (listeners != null) {
      int size = listeners.size();
      for (int i = 0; i < size; i++) 
        listeners.get(i).onNext();
    }
  }

	/**
	 * Broadcasts {@link FlipListener#onPrevious()} to the listeners, after super's
	 * processing. Animations get applied if setInAnimation/setOutAnimation has
	 * been executed.
	 */
	@Override
	public void showPrevious() {
    View firstChild = getChildAt(0);
    View currentChild = getCurrentView();
    if (firstChild == null || currentChild == null) {
      return;
    }
    // At the first child it wraps to the last, e.g. from index 0 to index 2 with three children.
    if (firstChild.equals(currentChild)) {
      setDisplayedChild(getChildCount() - 1);
    } else {
      super.showPrevious();
    }

    if (listeners != null) {
      int size = listeners.size();
      for (int i = 0; i < size; i++)
        listeners.get(i).onPrevious();
    }
	}

	public AnimatedFlipper(Context context) {
		super(context);

		initAnimations();
	}

	@Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// A new gesture starts without swipe state, so plain taps are delivered normally.
			swiping = false;
		}
		// After a swipe the release is swallowed here, before any child sees it, so a child under
		// the finger gets no click.
		if (swiping && ev.getAction() == MotionEvent.ACTION_UP) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
  }

	public AnimatedFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initAnimations();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	  int action = event.getAction();
	  
		if (action == MotionEvent.ACTION_DOWN) {
			swiping = false;
			touchDownX = event.getX();
			touchDownY = event.getY();
			return super.onTouchEvent(event);
		}
		if (swiping == true) {
			return true;
		} else if (action == MotionEvent.ACTION_UP) {
			swiping = false;
			return false;
		} else if (action == MotionEvent.ACTION_MOVE) {
			touchMoveX = event.getX();
			touchMoveY = event.getY();
			// Example: at density 1.5 the threshold is 60 px; a drag from x=100 to x=30 moves 70
			// px and counts as a swipe.
			if (Math.abs(touchMoveX - touchDownX) > DisplayUtils.dipToPixels(getContext(), 40)) {
				if (this.getChildCount() > 1) {
					float width = Math.abs(touchDownX - touchMoveX);
					float height = Math.abs(touchDownY - touchMoveY);
					// Only drags that are more horizontal than vertical flip; a purely horizontal
					// drag gives height 0, and width/0 is positive infinity in float, which
					// passes.
					if (Math.abs(width / height) > 1)
						if (touchMoveX < touchDownX) {
							setInAnimation(nextInAnimation);
							setOutAnimation(nextOutAnimation);
							showNext();
						} else if (touchMoveX > touchDownX) {
							setInAnimation(prevInAnimation);
							setOutAnimation(prevOutAnimation);
							showPrevious();
						}
				}
				// Set even when no flip happened (a single child or a steep drag), so the rest of
				// the gesture is still consumed.
				swiping = true;
				return true;
			} else {
				// Moves below the threshold are not consumed.
				return false;
			}
		}
		return false;
	}

	private void initAnimations() {
	  final int[] points = SpopupUtils.getScreenSize(getContext());
	  // The slide distance is half of the second entry returned by getScreenSize, in pixels.
	  final float WIDTH = (float) points[1] / 2;
	  
    Animation alphaIn;
    Animation alphaOut;
    Animation moveAnimIn;
    Animation moveAnimOut;

		final int animTime = 300;
		
		// Sharing the interpolator across each set keeps the fade and the slide in step.
		nextInAnimation = new android.view.animation.AnimationSet(true);
		nextInAnimation.setAnimationListener(new EmptyAnimationListener());
		
		alphaIn = new AlphaAnimation(0, 1);
		alphaIn.setDuration(animTime);
		nextInAnimation.addAnimation(alphaIn);
		
		// For next, the incoming page slides from WIDTH into place while fading in, and the
		// outgoing page slides to -WIDTH while fading out; the previous sets mirror these
		// directions.
		moveAnimIn = new TranslateAnimation(WIDTH, 0, 0, 0);
		moveAnimIn.setDuration(animTime);
		nextInAnimation.addAnimation(moveAnimIn);
		
		// nextOutAnimation
		nextOutAnimation = new android.view.animation.AnimationSet(true);
		nextOutAnimation.setAnimationListener(new EmptyAnimationListener());
		
		alphaOut = new AlphaAnimation(1, 0);
		alphaOut.setDuration(animTime);
		nextOutAnimation.addAnimation(alphaOut);
		
		moveAnimOut = new TranslateAnimation(0, -WIDTH, 0, 0);
		moveAnimOut.setDuration(animTime);
		nextOutAnimation.addAnimation(moveAnimOut);
		
		// prevInAnimation
		prevInAnimation = new android.view.animation.AnimationSet(true);
		prevInAnimation.setAnimationListener(new EmptyAnimationListener());

		alphaIn = new AlphaAnimation(0, 1);
		alphaIn.setDuration(animTime);
		prevInAnimation.addAnimation(alphaIn);

		moveAnimIn = new TranslateAnimation(-WIDTH, 0, 0, 0);
		moveAnimIn.setDuration(animTime);
		prevInAnimation.addAnimation(moveAnimIn);
		
		// prevOutAnimation
		prevOutAnimation = new android.view.animation.AnimationSet(true);
		prevOutAnimation.setAnimationListener(new EmptyAnimationListener());
		
		alphaOut = new AlphaAnimation(1, 0);
		alphaOut.setDuration(animTime);
		prevOutAnimation.addAnimation(alphaOut);
		
		moveAnimOut = new TranslateAnimation(0, WIDTH, 0, 0);
		moveAnimOut.setDuration(animTime);
		prevOutAnimation.addAnimation(moveAnimOut);
	}

	/**
	 * Listener whose callbacks do nothing, attached to each set.
	 */
	protected final class EmptyAnimationListener implements Animation.AnimationListener {
		public final void onAnimationEnd(Animation animation) {
		}

		public final void onAnimationRepeat(Animation animation) {
		}

		public final void onAnimationStart(Animation animation) { 
		}
	}
}
