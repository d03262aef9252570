/*
 * Inflates the laser-pointer toolbar from a view stub in the given activity, looks up its five
 * image buttons and a pen preview image, and attaches shared listeners to them. Each button's long
 * press goes to onLongClick, which maps the pressed button to a string resource and asks the
 * activity to show it as a tooltip. Four of the buttons also share one ToolbarTouchListener for
 * press tinting; the pen button gets no touch listener. Click handling is not attached here, and
 * the public button fields let callers add it.
 */
package com.tf.thinkdroid.show.widget;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.common.R;

/**
 * 레이져 포인터를 쓸 때 나오는 컨트롤. 액션바다. 액션바.
 */
public final class LaserToolbarControls implements View.OnLongClickListener {
	/**
	 * Public so the owning code can attach click listeners and change button state directly; the
	 * constructor assigns all of them from the inflated layout.
	 */
	public ImageButton menuBackButton;
	public ImageButton previousButton;
	public ImageButton nextButton;
	public ImageButton penButton;
	public ImageButton exitButton;
	
	private ImageView penPreview;
	
	private ShowActivity activity;
	public View controlsView;
	
	public LaserToolbarControls(ShowActivity activity) {
		this.activity = activity;
		
		// A ViewStub can be inflated only once, so this constructor works only while the stub is
		// still in the activity's layout.
		ViewStub stub = (ViewStub) activity.findViewById(R.id.show_ui_slideshow_laser_toolbar_controls_stub);
		controlsView = stub.inflate();
		
		menuBackButton = (ImageButton) controlsView.findViewById(R.id.slideshow_laser_menu_back);
		previousButton = (ImageButton) controlsView.findViewById(R.id.slideshow_prev);
		nextButton = (ImageButton) controlsView.findViewById(R.id.slideshow_next);
		penButton = (ImageButton) controlsView.findViewById(R.id.slideshow_laser_pen);
		exitButton = (ImageButton) controlsView.findViewById(R.id.slideshow_laser_exit);
		penPreview = (ImageView) controlsView.findViewById(R.id.slideshow_laser_pen_preview);

		menuBackButton.setOnLongClickListener(this);
		previousButton.setOnLongClickListener(this);
		nextButton.setOnLongClickListener(this);
		penButton.setOnLongClickListener(this);
		exitButton.setOnLongClickListener(this);
		
        // One listener instance serves several buttons because it keeps no state; the pen button
        // is left out, so it shows no press tint.
        ToolbarTouchListener touchListener = new ToolbarTouchListener();
        menuBackButton.setOnTouchListener(touchListener);
        previousButton.setOnTouchListener(touchListener);
        nextButton.setOnTouchListener(touchListener);
        exitButton.setOnTouchListener(touchListener);
	}

    @Override
	public final boolean onLongClick(View possibleCaller) {
    	// -1 means no tooltip; a view that matches none of the buttons falls through and returns
    	// false.
    	int tooltipTip = -1;
    	if (possibleCaller == previousButton) {
    		tooltipTip = R.string.previous;
    	} else if (possibleCaller == nextButton) {
    		tooltipTip = R.string.next;
    	} else if (possibleCaller == penButton) {
    		tooltipTip = R.string.show_talkback_slide_show_laser_color;
    	} else if (possibleCaller == exitButton) {
    		tooltipTip = R.string.show_slideshow_laser_exit;
    	} else if (possibleCaller == menuBackButton) {
    		tooltipTip = R.string.show_talkback_slide_show_toolbar_close;
    	}
    	
		// Returning true consumes the long press, so no click follows the tooltip.
		if (tooltipTip != -1) {
			String tip = activity.getResources().getString(tooltipTip);
			activity.showTooltip(tip, possibleCaller, true);
	    	return true;
		}
		
		return false;
    }
}
