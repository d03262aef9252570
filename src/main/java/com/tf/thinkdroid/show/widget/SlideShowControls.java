/*
 * Builds the slideshow toolbar by inflating its content layout into this LinearLayout, then
 * looking up nine image buttons and giving each a transparent background, the shared press-tint
 * touch listener and this class as its long-press handler. Only the two-argument constructor,
 * which layout inflation uses, sets this up; the one-argument constructor leaves every button
 * field null. Callers attach click actions through the setOn...ClickListener methods, and long
 * presses show a tooltip through the hosting ShowActivity.
 */
package com.tf.thinkdroid.show.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.common.R;

public class SlideShowControls extends LinearLayout implements View.OnLongClickListener {
    public ImageButton menuBackButton;
    public ImageButton previewButton;
    public ImageButton nextButton;
    public ImageButton exitButton;
    public ImageButton noteButton;
    public ImageButton penButton;
    public ImageButton razerButton;
    public ImageButton presenterButton;
    public ImageButton laserToolbarButton;
    
    public long lastPressTime = 0;
    
    /**
     * Leaves all button fields null; only the attribute constructor below inflates and wires the
     * buttons.
     */
    public SlideShowControls(Context context) {
        super(context);
    }
    
    public SlideShowControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout's root params are dropped; explicit params are
        // set at the end of the constructor.
        View v = inflater.inflate(R.layout.show_layout_slideshow_controls_content, null);
        addView(v);
        
        // findViewById searches this view's children, which now include the inflated content.
        menuBackButton = (ImageButton)findViewById(R.id.slideshow_menu_back);
        previewButton = (ImageButton)findViewById(R.id.slideshow_prev);
        nextButton = (ImageButton)findViewById(R.id.slideshow_next);
        exitButton = (ImageButton)findViewById(R.id.slideshow_exit);
        noteButton = (ImageButton)findViewById(R.id.slideshow_note);
        penButton = (ImageButton)findViewById(R.id.slideshow_pen);
        razerButton = (ImageButton)findViewById(R.id.slideshow_razer);
        laserToolbarButton = (ImageButton)findViewById(R.id.slideshow_laser_toolbar);
        presenterButton = (ImageButton)findViewById(R.id.slideshow_presenter);

        // Replaces the default button backgrounds, and with them their pressed-state look, so
        // press feedback comes from ToolbarTouchListener's color filter.
        presenterButton.setBackgroundColor(Color.TRANSPARENT);
        menuBackButton.setBackgroundColor(Color.TRANSPARENT);
        previewButton.setBackgroundColor(Color.TRANSPARENT);
        nextButton.setBackgroundColor(Color.TRANSPARENT);
        exitButton.setBackgroundColor(Color.TRANSPARENT);
        noteButton.setBackgroundColor(Color.TRANSPARENT);
        penButton.setBackgroundColor(Color.TRANSPARENT);
        razerButton.setBackgroundColor(Color.TRANSPARENT);
        laserToolbarButton.setBackgroundColor(Color.TRANSPARENT);

        // One stateless listener instance serves all nine buttons.
        ToolbarTouchListener touchListener = new ToolbarTouchListener();
        menuBackButton.setOnTouchListener(touchListener);
        previewButton.setOnTouchListener(touchListener);
        nextButton.setOnTouchListener(touchListener);
        exitButton.setOnTouchListener(touchListener);
        noteButton.setOnTouchListener(touchListener);
        penButton.setOnTouchListener(touchListener);
        razerButton.setOnTouchListener(touchListener);
        presenterButton.setOnTouchListener(touchListener);
        laserToolbarButton.setOnTouchListener(touchListener);

        // #tooltip
        menuBackButton.setOnLongClickListener(this);
        previewButton.setOnLongClickListener(this);
        nextButton.setOnLongClickListener(this);
        exitButton.setOnLongClickListener(this);
        noteButton.setOnLongClickListener(this);
        penButton.setOnLongClickListener(this);
        razerButton.setOnLongClickListener(this);
        presenterButton.setOnLongClickListener(this);
        laserToolbarButton.setOnLongClickListener(this);
        
        // getDimension returns pixels as a float and the cast truncates, for example 48.75 px
        // becomes 48.
        int height = (int)context.getResources().getDimension(R.dimen.show_slide_show_toolbar_height);
        // Full width and a fixed toolbar height for the inflated content.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        v.setLayoutParams(params);
    }
    
    /**
     * GONE rather than INVISIBLE, so the remaining buttons close up the freed space.
     */
    public final void hidePenButton() {
        penButton.setVisibility(View.GONE);
    }

    /**
     * Each setter replaces any click listener previously set on its button.
     */
    public void setOnMenuBackClickListener(View.OnClickListener listener) {
        menuBackButton.setOnClickListener(listener);
    }

    public void setOnPreviewClickListener(View.OnClickListener listener) {
        previewButton.setOnClickListener(listener);
    }

    public void setOnNextClickListener(View.OnClickListener listener) {
        nextButton.setOnClickListener(listener);
    }

    public void setOnExitClickListener(View.OnClickListener listener) {
        exitButton.setOnClickListener(listener);
    }

    public void setOnNoteClickListener(View.OnClickListener listener) {
        noteButton.setOnClickListener(listener);
    }

    public void setOnPenClickListener(View.OnClickListener listener) {
        penButton.setOnClickListener(listener);
    }

    public void setOnPresenterClickListener(View.OnClickListener listener) {
        presenterButton.setOnClickListener(listener);
    }

    public void setOnRazerClickListener(View.OnClickListener listener) {
        razerButton.setOnClickListener(listener);
    }
    
    public void setOnLaserToolbarClickListener(View.OnClickListener listener) {
        laserToolbarButton.setOnClickListener(listener);
    }
    
	/**
	 * Static and takes any ImageButton; false disables the button and dims it to alpha 0.5, and
	 * true restores alpha 1.0.
	 */
	public static final void setButtonEnabled(ImageButton imageButton, boolean enabled) {
		imageButton.setEnabled(enabled);
		imageButton.setAlpha(enabled ? 1.0f : 0.5f);
	}

    /**
     * performClick runs the exit listener synchronously and plays the click sound only when sound
     * effects are enabled, so the flag is switched off just around the call and restored
     * afterwards.
     */
    public final void clickExitSilently() {
    	// Play no sound effect when clicking exitButton automatically
    	exitButton.setSoundEffectsEnabled(false);
    	exitButton.performClick();
    	exitButton.setSoundEffectsEnabled(true);
    }

    @Override
	public boolean onLongClick(View possibleCaller) {
    	// -1 means no tooltip; an unmatched view returns false and leaves the long press
    	// unconsumed.
    	int tooltipTip = -1;
    	if (possibleCaller == menuBackButton) {
    		tooltipTip = R.string.show_talkback_slide_show_toolbar_close;
    	} else if (possibleCaller == previewButton) {
    		tooltipTip = R.string.previous;
    	} else if (possibleCaller == nextButton) {
    		tooltipTip = R.string.next;
    	} else if (possibleCaller == exitButton) {
    		tooltipTip = R.string.show_talkback_slide_show_exit;
    	} else if (possibleCaller == noteButton) {
    		tooltipTip = R.string.show_label_slide_note;
    	} else if (possibleCaller == penButton) {
    		tooltipTip = R.string.show_talkback_slide_show_pen;
    	} else if (possibleCaller == razerButton) {
            tooltipTip = R.string.show_talkback_slide_show_laser;
        } else if (possibleCaller == presenterButton) {
    		tooltipTip = R.string.show_talkback_slide_show_presenter;
    	} else if (possibleCaller == laserToolbarButton) {
            // razerButton and laserToolbarButton show the same laser tooltip text.
            tooltipTip = R.string.show_talkback_slide_show_laser;
        }
    	
		if (tooltipTip != -1) {
			// The view's context must be the ShowActivity itself, otherwise this cast throws
			// ClassCastException.
			ShowActivity activity = (ShowActivity) getContext();
			String tip = getContext().getResources().getString(tooltipTip);
			activity.showTooltip(tip, possibleCaller, true);
	    	// Consuming the long press stops a click from following the tooltip.
	    	return true;
		}
		
		return false;
    }
}
