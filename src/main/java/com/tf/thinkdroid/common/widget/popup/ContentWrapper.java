/*
 * Stacks a popup's content vertically, with a ScrollView holding the single content view.
 * setScrollButtonDrawable adds image buttons above and below the scroll view that page it up or
 * down. setSize changes the scroll view's own layout params, so the content area is sized
 * independently of the wrapper. The buttons are created on the first call only, and later calls
 * change only their images.
 */
package com.tf.thinkdroid.common.widget.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * The frame of a popup's content: the content in a scroll view of a given size, with optional
 * buttons above and below it that scroll the content.
 */
public class ContentWrapper extends LinearLayout {

    private final ScrollView scroll;
    private ImageView upButton;
    private ImageView downButton;

    public ContentWrapper(Context context) {
        super(context);
        setOrientation(VERTICAL);
        scroll = new ScrollView(context);
        // The scroll view starts by wrapping its content; setSize later overwrites the width and
        // height of these same params.
        addView(scroll, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Shows view as the popup's content. */
    public void setContentView(View view) {
        // A ScrollView holds one child, so the old content is removed first; null leaves the area
        // empty.
        scroll.removeAllViews();
        if (view != null) {
            scroll.addView(view);
        }
    }

    /** Sets the size of the content area (WRAP_CONTENT or MATCH_PARENT allowed). */
    public void setSize(int width, int height) {
        // These are the params set in the constructor, so they are not null here; calling
        // setLayoutParams again makes the view lay itself out with the new size.
        ViewGroup.LayoutParams lp = scroll.getLayoutParams();
        lp.width = width;
        lp.height = height;
        scroll.setLayoutParams(lp);
    }

    /** Shows buttons above and below the content that scroll it up and down a page. */
    public void setScrollButtonDrawable(Drawable up, Drawable down) {
        // First call only: creates both buttons and puts the up button at index 0, before the
        // scroll view, and the down button after it; later calls just swap the images.
        if (upButton == null) {
            upButton = new ImageView(getContext());
            downButton = new ImageView(getContext());
            upButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    scroll.pageScroll(View.FOCUS_UP);
                }
            });
            downButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    scroll.pageScroll(View.FOCUS_DOWN);
                }
            });
            addView(upButton, 0);
            addView(downButton);
        }
        upButton.setImageDrawable(up);
        downButton.setImageDrawable(down);
    }
}
