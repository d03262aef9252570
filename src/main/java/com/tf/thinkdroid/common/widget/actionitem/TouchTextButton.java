/*
 * Builds a menu button from a LinearLayout that holds one TextView, with an optional icon above
 * its label. The constructor calls setUISet before the label is made, so a subclass can set
 * textColor, pressedTextColor and textSize there, and setupTextView then applies them. A touch
 * listener changes the label's colour on press and on release but does not consume the event, so
 * the click listener still receives the gesture. A click looks up the Action of buttonId on the
 * hosting ActionFrameWorkActivity and runs it.
 */
package com.tf.thinkdroid.common.widget.actionitem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tf.thinkdroid.common.app.Action;
import com.tf.thinkdroid.common.app.ActionFrameWorkActivity;

/**
 * A text button of a menu: its label shows the pressed colour while touched, and a click runs the
 * screen's action of the button's id.
 */
public class TouchTextButton extends LinearLayout implements View.OnClickListener {

    protected final Context context;
    protected final int menuId;
    protected final int buttonId;
    protected TextView textView;
    protected int textColor = Color.BLACK;
    protected int pressedTextColor = Color.GRAY;
    protected float textSize = 14;

    public TouchTextButton(Context context, int menuId, int buttonId, String label, Drawable icon, Integer iconId) {
        super(context);
        this.context = context;
        this.menuId = menuId;
        this.buttonId = buttonId;
        setId(buttonId);
        // Must run before setupTextView, which reads the colour and size fields set here; textView
        // is still null at this point, so an override must not use it.
        setUISet();
        textView = new TextView(context);
        // A drawable takes precedence over a resource id, and with neither the label has no icon;
        // either one is placed above the text.
        if (icon != null) {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        } else if (iconId != null) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, iconId.intValue(), 0, 0);
        }
        setupTextView(label);
        addView(textView);
        setOnClickListener(this);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                int action = e.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    textView.setTextColor(pressedTextColor);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    textView.setTextColor(textColor);
                }
                // Returning false leaves the event unconsumed, so the view's own press handling
                // and onClick still happen.
                return false;
            }
        });
    }

    /** Sets the label's text and look. */
    protected void setupTextView(String label) {
        textView.setText(label);
        textView.setTextColor(textColor);
        textView.setTextSize(textSize);
    }

    /** Sets the colours and text size; subclasses choose their own. */
    public void setUISet() {
    }

    /** Back to the unpressed look. */
    public void reset() {
        setPressed(false);
        // Restores the unpressed colour, which the touch listener would leave in place if it saw a
        // down without a later up or cancel.
        textView.setTextColor(textColor);
    }

    /** Runs the screen's action of this button's id. */
    @Override
    public void onClick(View v) {
        // Nothing runs when the button is disabled or the context is not an
        // ActionFrameWorkActivity; an id with no action is also ignored below.
        if (!isEnabled() || !(context instanceof ActionFrameWorkActivity)) {
            return;
        }
        Action action = ((ActionFrameWorkActivity) context).getAction(buttonId);
        if (action != null) {
            action.onClick(v);
        }
    }
}
