/*
 * Base for touchable popup entries such as tab names. It swaps between a selected background and
 * none as the item is pressed, released or selected. It turns a click into an action on the
 * hosting activity's ActionPerformer, using the view id. Subclasses supply the two backgrounds and
 * may override the press and release hooks; setSelected posts its background change, so that
 * change lands after any change made synchronously during the same touch.
 */
package com.tf.thinkdroid.spopup.item;

import android.app.Activity;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.tf.thinkdroid.common.app.ActionFrameWorkActivity;
import com.tf.thinkdroid.common.spopup.ActionPerformer;

/**
 * The super class of Spopup items, such as the tab name items of TabView.
 */
public abstract class SPopupItem extends LinearLayout
		implements View.OnClickListener, View.OnLongClickListener {
	/** the parent activity */
	protected Activity activity;
	protected boolean autoClosable;
	protected boolean autoClosableOnSelect;
	protected boolean autoBackable;

	/**
	 * Multiplies each color channel by the light gray, dimming whatever drawable it is applied to
	 * while leaving alpha as it is.
	 */
	protected static final ColorFilter disabledFilter = new PorterDuffColorFilter(0xFFCCCCCC,
			PorterDuff.Mode.MULTIPLY);

	protected SPopupItem() {
		super(null);
	}

    /**
     * Shorthand that also sets autoClosableOnSelect to true.
     */
    public void setAutoClosable(boolean autoClosable) {
		setAutoClosable(autoClosable, true);
	}

	public void setAutoClosable(boolean autoClosable, boolean autoClosableOnSelect) {
		this.autoClosable = autoClosable;
		this.autoClosableOnSelect = autoClosableOnSelect;
	}

	public void setAutoBackable(boolean autoBackable) {
		this.autoBackable = autoBackable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;

		// A disabled item returns false without calling super, so it neither changes its
		// background nor produces a click.
		if (this.isEnabled() == true) {
			switch (event.getAction()) {
			// On cancel or a touch outside, the pressed look is undone: the selected background
			// comes back if the item is selected, otherwise the background is cleared.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				if (isSelected()) {
					setBackgroundDrawable(getSelectedBackground());
				} else {
					setBackgroundDrawable(null);
				}
				break;

			case MotionEvent.ACTION_DOWN:
				setPressedBackground();
				break;

			case MotionEvent.ACTION_UP:
				setReleasedBackground();
				break;
			}
			// super does the usual click handling, which ends in onClick on release.
			result = super.onTouchEvent(event);
		}
		return result;
	}

  public abstract Drawable getSelectedBackground();
  public abstract Drawable getNormalBackground();

	public void setPressedBackground() {
		setBackgroundDrawable(getSelectedBackground());
	}

	public void setReleasedBackground() {
	  if (isSelected()) {
	    setBackgroundDrawable(getSelectedBackground());
	  } else {
	    setBackgroundDrawable(null);
	  }
	}

	@Override
	public void onClick(View v) {
		// Acts only when the item is enabled and hosted by an ActionFrameWorkActivity that has a
		// performer; the view id is used as the action id, and in every other case the click does
		// nothing.
		if (this.isEnabled() == true  && activity instanceof ActionFrameWorkActivity) {
			ActionPerformer performer = ((ActionFrameWorkActivity)activity).getActionPerformer();
			if (performer != null) {
				performer.performAction(activity, getId());
				return;
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves the long press unconsumed.
		return false;
	}
	
	@Override
	public void setSelected(boolean selected) {
		 // Runs when the state changes, and also on every deselect even if the item is already
		 // deselected, so the normal background is re-applied each time.
		 if (isSelected() != selected || selected == false) {
		    if (selected == true) {
	        // Posting defers the change until the current event has finished, so it replaces a
	        // background set synchronously by the release handling in onTouchEvent.
	        this.post(new Runnable() {
	          
	          @Override
	          public void run() {
	            setBackgroundDrawable(getSelectedBackground());
	          }
	        });
	      } else  {
	        this.post(new Runnable() {
	          
          @Override
          public void run() {
            setBackgroundDrawable(getNormalBackground());
          }
        });
       }
      super.setSelected(selected);
    }
  }
	
	public abstract void setSelected(Object selected);
}
